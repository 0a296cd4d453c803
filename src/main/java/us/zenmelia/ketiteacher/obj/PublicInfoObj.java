package us.zenmelia.ketiteacher.obj;

/**
 * Holds the info text that most class actions answer with.
 */
public class PublicInfoObj {
    /**
     * PreservationClassObj inherits this field and getter unchanged.
     */
    private String info;

    public String getInfo() {
        return info;
    }
}
