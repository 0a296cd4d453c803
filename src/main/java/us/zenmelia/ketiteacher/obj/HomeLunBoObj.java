package us.zenmelia.ketiteacher.obj;

/**
 * Holds one carousel slide: the image URL and the detail page URL.
 */
public class HomeLunBoObj {
    /**
     * Both URLs are plain text and never assigned here; either may be null.
     */
    private String picture;
    private String content;

    public String getPicture() {
        return picture;
    }

    public String getContent() {
        return content;
    }
}
