package us.zenmelia.ketiteacher.obj;

/**
 * Holds the result of saving the profile: the info text and whether it is complete.
 */
public class IcObj {
    private String info;
    /**
     * A primitive, so it reads false when never set rather than null.
     */
    private boolean complete;

    public String getInfo() {
        return info;
    }

    public boolean getComplete() {
        return complete;
    }
}
