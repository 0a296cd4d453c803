package us.zenmelia.ketiteacher.obj;

import java.util.ArrayList;

/**
 * Holds a teacher's answer to a question, with its pictures.
 */
public class Answer {
    private String content;
    private String create_at;
    /**
     * Can be null rather than empty, since nothing here creates the list; check before iterating.
     */
    private ArrayList<Picture> picture;

    public String getContent() {
        return content;
    }

    public String getCreate_at() {
        return create_at;
    }

    public ArrayList<Picture> getPicture() {
        return picture;
    }
}
