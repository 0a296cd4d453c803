/*
 * Stores and reads booleans and strings in the private "config" preferences file, kept apart from
 * the "preferences" file that PreferencesUtil uses; each call opens the file through sp.
 */
package us.zenmelia.ketiteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plain boolean and string values kept in SharedPreferences.
 */
public class SPUtil {

    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // straight after sees the new value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * defValue comes back when the key is absent.
     */
    public static String getStringPreference(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
