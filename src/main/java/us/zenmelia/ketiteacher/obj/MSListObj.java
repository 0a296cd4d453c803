/*
 * Read-only featured-teacher row with member id, photo, name, introduction and gender as strings;
 * nothing sets them, so a new instance returns null from every getter.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds one featured teacher.
 */
public class MSListObj {
    private String member_id;
    private String photo;
    private String truename;
    private String introduction;
    private String gender;

    public String getMember_id() {
        return member_id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTruename() {
        return truename;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getGender() {
        return gender;
    }
}
