/*
 * Serializable course id and name plus a selected flag, the only field with a setter; on a newly
 * constructed object selected is false until setSelected is called.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

/**
 * Holds a course and whether it is selected.
 */
public class Course implements Serializable {
    private String course_id;
    private String name;
    private boolean selected;

    public String getCourse_id() {
        return course_id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
