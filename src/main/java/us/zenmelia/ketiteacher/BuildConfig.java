package us.zenmelia.ketiteacher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
