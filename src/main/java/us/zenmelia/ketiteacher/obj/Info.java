/*
 * Serializable wrapper around one Cite value named info, with a getter and setter.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

public class Info implements Serializable {
    private Cite info;
    public Cite getInfo() {
        return info;
    }
    public void setInfo(Cite info) {
        this.info = info;
    }
    
}
