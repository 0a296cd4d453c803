/*
 * Read-only holder of a class member's membership id, member id, photo, gender, name, service and
 * sort, all kept as strings with no setter or constructor. Because sort is text, comparing it
 * directly orders by characters rather than by number.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds one student who has joined the class.
 */
public class AlreadyAddObj {
    private String classmember_id;
    private String member_id;
    private String photo;
    private String gender;
    private String truename;
    private String service;
    private String sort;

    public String getClassmember_id() {
        return classmember_id;
    }

    public String getMember_id() {
        return member_id;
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

    public String getService() {
        return service;
    }

    public String getSort() {
        return sort;
    }
}
