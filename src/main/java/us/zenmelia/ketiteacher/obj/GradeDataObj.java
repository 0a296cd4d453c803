package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a class's title and its file list.
 */
public class GradeDataObj {
    /**
     * Public fields only; info may be null rather than empty.
     */
    public String name;
    public ArrayList<GradeDataListObj> info;
}
