/*
 * Serializable session of the logged-in user: sid, status, info, phone and a complete flag. Only
 * sid and complete have setters, so those two are the only fields that can change after the object
 * is built.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;

/**
 * Holds the logged-in user's session.
 */
public class UserObj implements Serializable {
    private String sid;
    private String status;
    private String info;
    private String phone;
    /**
     * complete is a string here, unlike IcObj, where complete is a boolean.
     */
    private String complete;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getPhone() {
        return phone;
    }

    public String getComplete() {
        return complete;
    }

    public void setComplete(String complete) {
        this.complete = complete;
    }
}
