/*
 * Serializable quoted answer with its id, text and pictures; serializing it works because Picture
 * is also Serializable.
 */
package us.zenmelia.ketiteacher.obj;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an earlier answer that can be quoted.
 */
public class Cite implements Serializable {
    private String answer_id;
    private String content;
    private ArrayList<Picture> picture;

    public String getAnswer_id() {
        return answer_id;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<Picture> getPicture() {
        return picture;
    }
}
