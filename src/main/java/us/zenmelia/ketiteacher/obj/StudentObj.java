/*
 * Read-only student profile with area, gender, grade, open flag, nickname, photo, school, class,
 * real name and user number, all kept as strings.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds a student's public profile.
 */
public class StudentObj {
    private String area;
    private String gender;
    private String grade;
    /**
     * is_open is text rather than a boolean, so checking it means comparing strings.
     */
    private String is_open;
    private String nickname;
    private String photo;
    private String school_name;
    private String schoolclass;
    private String truename;
    /**
     * Kept as a string, so user_sn keeps its characters exactly as given, leading zeros included.
     */
    private String user_sn;

    public String getArea() {
        return area;
    }

    public String getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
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

    public String getSchool_name() {
        return school_name;
    }

    public String getSchoolclass() {
        return schoolclass;
    }

    public String getTruename() {
        return truename;
    }

    public String getUser_sn() {
        return user_sn;
    }
}
