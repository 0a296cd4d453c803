/*
 * Plain holder for one class's basic details: ids, school, grade, course, name, teacher and
 * introduction as strings, one list of strings per weekday for the schedule, and the expiry,
 * income and charge as strings. Nothing here parses or checks those strings. is_school is the only
 * numeric field. All fields are public and also have getters and setters.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Does not implement Serializable, so it cannot travel in an Intent as a Serializable extra.
 */
public class GradeBasicMessageObj {
    /**
     * 课程ID
     */
    public String class_id;
    /**
     * 课程号
     */
    public String class_sn;
    /**
     * 所属学校
     */
    public String school;
    /**
     * 所属年级
     */
    public String grade;
    /**
     * 课程名称
     */
    public String course;
    /**
     * 班级名称
     */
    public String name;
    /**
     * 老师
     */
    public String teacher;
    /**
     * 课程简介
     */
    public String introduction;
    /**
     * 周一上课
     */
    public ArrayList<String> schedule_mon;
    /**
     * 周二上课
     */
    public ArrayList<String> schedule_tue;
    /**
     * 周三上课
     */
    public ArrayList<String> schedule_wed;
    /**
     * 周四上课
     */
    public ArrayList<String> schedule_thu;
    /**
     * 周五上课
     */
    public ArrayList<String> schedule_fri;
    /**
     * 周六上课
     */
    public ArrayList<String> schedule_sat;
    /**
     * 周日上课
     */
    public ArrayList<String> schedule_sun;
    /**
     * 课程到期
     */
    public String expire_at;
    /**
     * 本期总收益
     */
    public String currentincome;
    /**
     * 0非校方1校方
     */
    public int is_school;
    /**
     * 收费情况
     * charge : 班级解答00.00/每题
     */
    public String charge;

    /**
     * class_id and class_sn are separate strings, and nothing here keeps them in step.
     */
    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_sn() {
        return class_sn;
    }

    public void setClass_sn(String class_sn) {
        this.class_sn = class_sn;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    /**
     * Each weekday has its own list. Nothing initialises them, so a day that was never set reads
     * as null, not as an empty list.
     */
    public ArrayList<String> getSchedule_mon() {
        return schedule_mon;
    }

    public void setSchedule_mon(ArrayList<String> schedule_mon) {
        this.schedule_mon = schedule_mon;
    }

    public ArrayList<String> getSchedule_tue() {
        return schedule_tue;
    }

    public void setSchedule_tue(ArrayList<String> schedule_tue) {
        this.schedule_tue = schedule_tue;
    }

    public ArrayList<String> getSchedule_wed() {
        return schedule_wed;
    }

    public void setSchedule_wed(ArrayList<String> schedule_wed) {
        this.schedule_wed = schedule_wed;
    }

    public ArrayList<String> getSchedule_thu() {
        return schedule_thu;
    }

    public void setSchedule_thu(ArrayList<String> schedule_thu) {
        this.schedule_thu = schedule_thu;
    }

    public ArrayList<String> getSchedule_fri() {
        return schedule_fri;
    }

    public void setSchedule_fri(ArrayList<String> schedule_fri) {
        this.schedule_fri = schedule_fri;
    }

    public ArrayList<String> getSchedule_sat() {
        return schedule_sat;
    }

    public void setSchedule_sat(ArrayList<String> schedule_sat) {
        this.schedule_sat = schedule_sat;
    }

    public ArrayList<String> getSchedule_sun() {
        return schedule_sun;
    }

    public void setSchedule_sun(ArrayList<String> schedule_sun) {
        this.schedule_sun = schedule_sun;
    }

    /**
     * Returned exactly as stored. No date parsing or comparison happens here.
     */
    public String getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(String expire_at) {
        this.expire_at = expire_at;
    }

    /**
     * A string, so any sums or comparisons need the caller to parse it first.
     */
    public String getCurrentincome() {
        return currentincome;
    }

    public void setCurrentincome(String currentincome) {
        this.currentincome = currentincome;
    }

    /**
     * As an int field it defaults to 0 when never set, which reads the same as the value 0 in its
     * field comment.
     */
    public int getIs_school() {
        return is_school;
    }

    public void setIs_school(int is_school) {
        this.is_school = is_school;
    }

    /**
     * Holds the whole charge text as one string, so the per-question amount is not available as a
     * separate number.
     */
    public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }
}
