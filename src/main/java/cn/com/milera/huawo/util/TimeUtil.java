/*
 * Turns a timestamp into a relative Chinese label based on elapsed milliseconds, falling back to a
 * yyyy-MM-dd date.
 */
package cn.com.milera.huawo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    public static final long MIN = 60 * 1000;
    public static final long HOUR = 60 * MIN;
    public static final long DAY = 24 * HOUR;
    /**
     * A month counts as 30 days and a year as 360, so any age of 360 days or more prints the date.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 12 * MONTH;
    private static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDistanceTime(long time) {
        // A future time gives a negative distance and so the first label. Integer division floors,
        // so 90 minutes gives 1 hour.
        long distance = System.currentTimeMillis() - time;
        if (distance < MIN) {
            return "刚刚";
        }
        if (distance < HOUR) {
            return distance / MIN + "分钟前";
        }

        if (distance < DAY) {
            return distance / HOUR + "小时前";
        }
        if (distance < DAY * 2) {
            return "昨天";
        }
        if (distance < DAY * 3) {
            return "前天";
        }
        if (distance < MONTH) {
            return distance / DAY + "天前";
        }
        if (distance < YEAR) {
            return distance / MONTH + "月前";
        }
        return yyyy_MM_dd.format(new Date(time));
    }

}
