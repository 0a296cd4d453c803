/*
 * Reads the width and height in pixels from the current display metrics of the given context's
 * resources.
 */
package us.zenmelia.ketiteacher.utils;

import android.content.Context;

/**
 * Screen width and height in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
