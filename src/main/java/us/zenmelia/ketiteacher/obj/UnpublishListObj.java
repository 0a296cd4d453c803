/*
 * One row of the teacher's own questions, with fields like TiMuListObj's but adding question_sn,
 * expire_at_str and status, and leaving out the asker's name, photo and gender.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds one row of the teacher's own questions.
 */
public class UnpublishListObj {
    private String question_id;
    /**
     * question_sn is separate from question_id, and both are strings read through their own
     * getters.
     */
    private String question_sn;
    private String grade;
    private String course;
    private String expire_at;
    /**
     * expire_at and expire_at_str are stored side by side; nothing here derives one from the
     * other.
     */
    private String expire_at_str;
    private String bounty;
    private String reply;
    private String keyword;
    private String timestr;
    /**
     * status is text, so branching on it means comparing strings.
     */
    private String status;
    private String teacher_id;
    /**
     * Null on a new instance until something assigns it.
     */
    private ArrayList<Picture> picture;

    public String getQuestion_id() {
        return question_id;
    }

    public String getQuestion_sn() {
        return question_sn;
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

    public String getExpire_at_str() {
        return expire_at_str;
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

    public String getTimestr() {
        return timestr;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public ArrayList<Picture> getPicture() {
        return picture;
    }
}
