package us.zenmelia.ketiteacher.obj;

/**
 * Holds one photo of an album.
 */
public class AlbumObj {
    /**
     * Nothing here assigns these fields, so both getters may return null.
     */
    private String album_id;
    private String url;

    public String getAlbum_id() {
        return album_id;
    }

    public String getUrl() {
        return url;
    }
}
