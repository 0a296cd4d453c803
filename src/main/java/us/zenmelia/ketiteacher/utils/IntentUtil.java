package us.zenmelia.ketiteacher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts an activity by class, optionally finishing the current one.
 */
public class IntentUtil {

    public static void gotoActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void gotoActivityAndFinish(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // finish comes after startActivity, so Back from the new screen skips this one.
        activity.finish();
    }
}
