/*
 * Reports true only when the system connectivity service has an active network that is also
 * connected.
 */
package us.zenmelia.ketiteacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetUtil {

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network comes back as null, which is read as offline.
        return info != null && info.isConnected();
    }
}
