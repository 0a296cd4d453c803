package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds the schools of a district.
 */
public class SchoolObj {
    /**
     * May be null rather than an empty list when never filled.
     */
    private ArrayList<School> school;

    public ArrayList<School> getSchool() {
        return school;
    }
}
