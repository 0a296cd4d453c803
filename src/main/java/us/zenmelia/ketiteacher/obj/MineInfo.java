/*
 * Teacher's availability, nickname and photo; is_available is a string, not a boolean, so testing
 * it means comparing text.
 */
package us.zenmelia.ketiteacher.obj;

/**
 * Holds the teacher's photo, nickname and availability.
 */
public class MineInfo {
    private String is_available;
    private String nickname;
    private String photo;

    public String getIs_available() {
        return is_available;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }
}
