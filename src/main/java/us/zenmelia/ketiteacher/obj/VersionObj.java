package us.zenmelia.ketiteacher.obj;

/**
 * Holds the current version number and the APK URL.
 */
public class VersionObj {
    /**
     * number is text; comparing it as a string puts "10" before "9".
     */
    private String number;
    private String files;

    public String getNumber() {
        return number;
    }

    public String getFiles() {
        return files;
    }
}
