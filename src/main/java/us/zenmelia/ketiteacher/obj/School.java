package us.zenmelia.ketiteacher.obj;

/**
 * Holds a school's id and name.
 */
public class School {
    /**
     * ChoiceSchool extends this class without adding fields.
     */
    private String school_id;
    private String name;

    public String getSchool_id() {
        return school_id;
    }

    public String getName() {
        return name;
    }
}
