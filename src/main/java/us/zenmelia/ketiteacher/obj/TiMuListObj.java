/*
 * One open question in a list: id, grade and course names, expiry, bounty, reply, keyword, the
 * asker's name, photo and gender, time text, teacher id and pictures. Grade and course are plain
 * strings here, whereas SubjectInfo holds grade_id and course_id for the same question.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds one open question in the question hall.
 */
public class TiMuListObj {
    private String question_id;
    private String grade;
    private String course;
    private String expire_at;
    /**
     * bounty and reply are strings, so any numeric use needs parsing.
     */
    private String bounty;
    private String reply;
    private String keyword;
    private String truename;
    private String timestr;
    private String photo;
    private String gender;
    private String teacher_id;
    /**
     * Null on a new instance, since nothing here creates the list.
     */
    private ArrayList<Picture> picture;

    public String getQuestion_id() {
        return question_id;
    }

    public String getGrade() {
        return grade;
    }

    public String getCourse() {
        return course;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public String getBounty() {
        return bounty;
    }

    public String getReply() {
        return reply;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getTruename() {
        return truename;
    }

    public String getTimestr() {
        return timestr;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGender() {
        return gender;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public ArrayList<Picture> getPicture() {
        return picture;
    }
}
