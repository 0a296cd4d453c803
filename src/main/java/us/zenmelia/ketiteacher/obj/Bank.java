package us.zenmelia.ketiteacher.obj;

/**
 * Holds a bank's dictionary id and display name.
 */
public class Bank {
    /**
     * Neither field is assigned in this class, so both may be null.
     */
    private String dict_id;
    private String value;

    public String getDict_id() {
        return dict_id;
    }

    public String getValue() {
        return value;
    }
}
