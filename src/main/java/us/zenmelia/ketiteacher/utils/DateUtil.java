package us.zenmelia.ketiteacher.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats the server's Unix times, which are in seconds.
 */
public class DateUtil {

    public static String dateFormat(long time, String pattern) {
        // Seconds times 1000 gives the milliseconds Date expects, e.g. 1500000000 becomes
        // 1500000000000; the device's time zone applies.
        return new SimpleDateFormat(pattern).format(new Date(time * 1000));
    }

    /**
     * Like dateFormat, with "yyyy-MM-dd HH:mm" when pattern is empty.
     */
    public static String dateFormats(long time, String pattern) {
        return dateFormat(time, TextUtils.isEmpty(pattern) ? "yyyy-MM-dd HH:mm" : pattern);
    }
}
