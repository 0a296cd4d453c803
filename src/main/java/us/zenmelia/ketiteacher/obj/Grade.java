/*
 * A teachable grade in the picker, with its id, name, Course list and a selected flag; each Course
 * carries its own selected flag, so grade selection and course selection are kept as separate
 * state.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a teachable grade and its courses in the profile picker.
 */
public class Grade {
    private String grade_id;
    private String name;
    private ArrayList<Course> course;
    private boolean selected;

    public String getGrade_id() {
        return grade_id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Course> getCourse() {
        return course;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
