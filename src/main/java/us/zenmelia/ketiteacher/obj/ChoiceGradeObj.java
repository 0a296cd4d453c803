package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a grade and the courses that can be taught in it.
 */
public class ChoiceGradeObj {
    private String grade_id;
    private String name;
    /**
     * Courses are nested per grade; reach them through the grade and expect null when absent.
     */
    private ArrayList<ChoiceKeMuObj> course;

    public String getGrade_id() {
        return grade_id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ChoiceKeMuObj> getCourse() {
        return course;
    }
}
