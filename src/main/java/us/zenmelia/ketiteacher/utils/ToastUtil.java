/*
 * Builds and shows a toast with the given text at once, for the short or the long system duration.
 */
package us.zenmelia.ketiteacher.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short or long toast.
 */
public class ToastUtil {

    public static void ShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void LongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
