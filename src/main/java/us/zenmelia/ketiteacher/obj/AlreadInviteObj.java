/*
 * Read-only holder of an invited student's invite id, photo, gender and name, all kept as strings;
 * the class has no setter that writes them.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds one invited student.
 */
public class AlreadInviteObj {
    private String invite_id;
    private String photo;
    private String gender;
    private String truename;

    public String getInvite_id() {
        return invite_id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }

    public String getTruename() {
        return truename;
    }
}
