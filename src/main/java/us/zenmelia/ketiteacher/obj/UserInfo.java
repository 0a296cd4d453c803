/*
 * Teacher's own profile as loaded for editing: name, nickname, photo, gender, identity and
 * certificate fields, bank details, area, district and school, teaching grades and courses,
 * introduction, open flag, audit and state. Every field is private with a getter only. Most fields
 * are strings; course_ids and grade_ids are arrays and isnormal is the only int.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds the teacher's own profile fields.
 */
public class UserInfo {
    private String area;
    private String audit;
    private String bank;
    /**
     * The bank fields are plain strings, so an account number keeps any leading zeros.
     */
    private String bank_account;
    private String bank_name;
    private String certificate;
    private String course_name;
    private String district_id;
    private String gender;
    /**
     * id_no and id_photo are plain strings; nothing in this class checks or formats them.
     */
    private String id_no;
    private String id_photo;
    private String introduction;
    private String is_open;
    private String nickname;
    private String photo;
    private String school_id;
    private String school_name;
    private String state;
    private String truename;
    private String user_sn;
    /**
     * The getters hand back these arrays themselves, not copies, so writing into a returned array
     * changes this object.
     */
    private String[] course_ids;
    private String[] grade_ids;
    /**
     * isnormal is a primitive int, so it is 0 on a new instance rather than null.
     */
    private int isnormal;

    public String getArea() {
        return area;
    }

    public String getAudit() {
        return audit;
    }

    public String getBank() {
        return bank;
    }

    public String getBank_account() {
        return bank_account;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getGender() {
        return gender;
    }

    public String getId_no() {
        return id_no;
    }

    public String getId_photo() {
        return id_photo;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getIs_open() {
        return is_open;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getState() {
        return state;
    }

    public String getTruename() {
        return truename;
    }

    public String getUser_sn() {
        return user_sn;
    }

    public String[] getCourse_ids() {
        return course_ids;
    }

    public String[] getGrade_ids() {
        return grade_ids;
    }

    public int getIsnormal() {
        return isnormal;
    }
}
