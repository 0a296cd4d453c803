package us.zenmelia.ketiteacher.obj;

/**
 * Holds a course's id and name.
 */
public class ChoiceKeMuObj {
    /**
     * Both fields are text, never assigned here, and may be null.
     */
    private String course_id;
    private String name;

    public String getCourse_id() {
        return course_id;
    }

    public String getName() {
        return name;
    }
}
