/*
 * One class row whose id, name and status are read through getters, while school, is_school and
 * member are public fields read and written directly.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds one class of the teacher's class list.
 */
public class ClassListObj {
    private String class_id;
    private String name;
    private String status;
    public String school;
    public String is_school;
    public String member;

    public String getClass_id() {
        return class_id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }
}
