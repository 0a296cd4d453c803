package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a grade and its courses for the search filter.
 */
public class GradeList implements Serializable {
    private String grade_id;
    private String name;
    /**
     * Course is Serializable, so the list and each course's selected flag serialize with the
     * grade.
     */
    private ArrayList<Course> course;

    public String getGrade_id() {
        return grade_id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Course> getCourse() {
        return course;
    }
}
