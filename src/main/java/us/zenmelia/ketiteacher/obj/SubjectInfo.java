/*
 * Full detail of one question: the asker's name, photo and gender, keyword, pictures, bounty,
 * reply, status, expiry and time text, the grade and course ids, the teacher id, the Answer, and
 * the arbitration fields. Every field is private with only a getter, so the object cannot be
 * changed through its own methods.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds the detail of one question, with the answer and the arbitration info.
 */
public class SubjectInfo {
    /**
     * Answer has its own text, time and picture list, kept apart from this question's pictures.
     */
    private Answer answer;
    /**
     * The four arb_ fields together describe an arbitration; each is a plain string that nothing
     * here parses.
     */
    private String arb_at;
    private String arb_submit;
    private String arb_reason;
    private String arb_remark;
    /**
     * bounty is text, so adding or comparing amounts needs parsing first.
     */
    private String bounty;
    private String reply;
    private String course_id;
    private String grade_id;
    private String expire_at;
    private String gender;
    private String keyword;
    private String photo;
    /**
     * Null on a new instance, since nothing here creates the list; check it before iterating.
     */
    private ArrayList<Picture> picture;
    private String status;
    private String teacher_id;
    private String timestr;
    private String truename;

    public Answer getAnswer() {
        return answer;
    }

    public String getArb_at() {
        return arb_at;
    }

    public String getArb_submit() {
        return arb_submit;
    }

    public String getArb_reason() {
        return arb_reason;
    }

    public String getArb_remark() {
        return arb_remark;
    }

    public String getBounty() {
        return bounty;
    }

    public String getReply() {
        return reply;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public String getGender() {
        return gender;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPhoto() {
        return photo;
    }

    public ArrayList<Picture> getPicture() {
        return picture;
    }

    public String getStatus() {
        return status;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getTimestr() {
        return timestr;
    }

    public String getTruename() {
        return truename;
    }
}
