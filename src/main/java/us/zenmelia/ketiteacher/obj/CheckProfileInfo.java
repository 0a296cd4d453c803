/*
 * Holds one string flag, complete, which can be reached directly because it is public, or through
 * its getter and setter.
 */
package us.zenmelia.ketiteacher.obj;

public class CheckProfileInfo {
    /**
     * complete:0未认证，1已认证
     */
    public String complete;

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }
}
