package us.zenmelia.ketiteacher.obj;

/**
 * Holds the result of the session check at start-up.
 */
public class UserInit {
    private String operation;
    /**
     * sid is null until filled; check it before storing.
     */
    private String sid;

    public String getOperation() {
        return operation;
    }

    public String getSid() {
        return sid;
    }
}
