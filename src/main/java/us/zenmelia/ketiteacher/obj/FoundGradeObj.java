/*
 * Plain holder for a list of schools, a list of grade and course choices, and three strings:
 * teacher, expire and classReminder. Every field is public, so it can be set directly or through
 * its setter. The dates and the reminder are kept as strings, and nothing here parses them.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Unlike several sibling holders, this class does not implement Serializable, so it cannot be put
 * into an Intent as a Serializable extra.
 */
public class FoundGradeObj {
    /**
     * 辅导学校
     */
    public ArrayList<ChoiceSchool> school;

    /**
     * 可授课年级和课程
     */
    public ArrayList<ChoiceGradeObj> gradecourse;

    /**
     * 老师
     */
    public String teacher;

    /**
     * 解答到期
     */
    public String expire;

    /**
     * 上课提醒预设
     */
    public String classReminder;

    public ArrayList<ChoiceSchool> getSchool() {
        return school;
    }

    public void setSchool(ArrayList<ChoiceSchool> school) {
        this.school = school;
    }

    public ArrayList<ChoiceGradeObj> getGradecourse() {
        return gradecourse;
    }

    public void setGradecourse(ArrayList<ChoiceGradeObj> gradecourse) {
        this.gradecourse = gradecourse;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getClassReminder() {
        return classReminder;
    }

    public void setClassReminder(String classReminder) {
        this.classReminder = classReminder;
    }
}
