/*
 * Read-only public profile of a teacher: area, course name, gender, introduction, open flag,
 * nickname, photo, real name and user number, all strings with getters only.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds a teacher's public profile.
 */
public class TeacherDataObj {
    private String area;
    private String course_name;
    private String gender;
    private String introduction;
    /**
     * is_open is a string, so checking it means comparing text, not reading a boolean.
     */
    private String is_open;
    private String nickname;
    private String photo;
    private String truename;
    private String user_sn;

    public String getArea() {
        return area;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getGender() {
        return gender;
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

    public String getTruename() {
        return truename;
    }

    public String getUser_sn() {
        return user_sn;
    }
}
