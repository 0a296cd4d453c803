/*
 * Detail of one class item: title, type, teacher, times, content, notification and summary kept as
 * text, plus an attachment list and a send list.
 */
package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds the detail of a class file, task or notice.
 */
public class DataTaskInfoObj {
    private String title;
    private String type;
    private String teacher;
    private String create_at;
    private String content;
    private String deliver_at;
    private String notification;
    private String summary;
    /**
     * Unlike the other fields, requirement is public with no getter and can be written from
     * outside.
     */
    public String requirement;
    /**
     * Its elements are Parcelable AccesseryInfo objects, so the whole list can be put into an
     * Intent or Bundle.
     */
    private ArrayList<AccesseryInfo> accessery;
    /**
     * Neither list is initialised here, so on a newly constructed object both getters return null.
     */
    private ArrayList<String> send_list;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getContent() {
        return content;
    }

    public String getDeliver_at() {
        return deliver_at;
    }

    public String getNotification() {
        return notification;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<AccesseryInfo> getAccessery() {
        return accessery;
    }

    public ArrayList<String> getSend_list() {
        return send_list;
    }
}
