package us.zenmelia.ketiteacher.obj;

/**
 * Holds one class file, homework or notice row.
 */
public class GradeDataListObj {
    /**
     * file_id is public with no getter; the other fields only have getters.
     */
    public String file_id;
    private String title;
    private String type;
    private String create_at;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getCreate_at() {
        return create_at;
    }
}
