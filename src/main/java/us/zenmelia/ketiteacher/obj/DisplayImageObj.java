/*
 * Serializable wrapper around a single boolean, disPlay, which reads false until it is set.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

public class DisplayImageObj implements Serializable {
    private boolean disPlay;

    public boolean isDisPlay() {
        return disPlay;
    }

    public void setDisPlay(boolean disPlay) {
        this.disPlay = disPlay;
    }
}
