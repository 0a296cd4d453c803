package us.zenmelia.ketiteacher.obj;

/**
 * Holds the URL of a static article page.
 */
public class SystemArticleObj {
    /**
     * Holds a URL as text, not the article body.
     */
    private String content;

    public String getContent() {
        return content;
    }
}
