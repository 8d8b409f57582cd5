/*
 * Formats timestamps against the current clock as Chinese phrases for elapsed or remaining time,
 * and copies Dates null-safely.
 */
package com.milera.huawo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    private static final SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");

    public static final long MIN = 60 * 1000L;
    public static final long HOUR = 60 * MIN;
    public static final long DAY = 24 * HOUR;
    /**
     * Month and year are approximations: 30 days and 360 days.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 12 * MONTH;

    /**
     * 一分钟内显示为刚刚
     * 60 分钟内显示为 xx 分钟前
     * 24 小时内显示为 xx 小时前
     * 48 小时内显示为 昨天
     * 72 小时内显示为 前天
     * 30天内显示为 xx天前
     * 360天内为 xx月前
     * 超过 360 天显示 `yyyy-MM-dd`
     *
     * @param time time{@link System#currentTimeMillis()}
     */
    public static String formatDistanceTime(long time) {
        // A time in the future gives a negative distance and so also yields 刚刚.
        long distance = System.currentTimeMillis() - time;
        if (distance < MIN) {
            return "刚刚";
        } else if (distance < HOUR) {
            return distance / MIN + "分钟前";
        } else if (distance < DAY) {
            return distance / HOUR + "小时前";
        } else if (distance < 2 * DAY) {
            return "昨天";
        } else if (distance < 3 * DAY) {
            return "前天";
        } else if (distance < MONTH) {
            return distance / DAY + "天前";
        } else if (distance < YEAR) {
            // For 45 days ago, distance / MONTH is 1, giving 1月前.
            return distance / MONTH + "月前";
        } else {
            return yyyy_MM_dd.format(new Date(time));
        }
    }

    /**
     * 1 分钟内显示为 1 分钟
     * 60 分钟内显示为 xx 分钟
     * 超过 60 分钟显示为 xx 小时 x 分
     */
    public static String formatFutureTimeAsHM(long time) {
        long distance = time - System.currentTimeMillis();
        // Times already past also land in this branch and read as 1分钟.
        if (distance <= MIN) {
            return "1分钟";
        } else if (distance <= HOUR) {
            return distance / MIN + "分钟";
        } else {
            long h = distance / HOUR;
            long min = (distance % HOUR) / MIN;
            // Minutes are at least 1 when hours are shown: with 2 h 0 min 30 s left, h is 2 and
            // min goes from 0 to 1, giving 2小时1分.
            if (min < 1) {
                min = 1;
            }
            return h + "小时" + min + "分";
        }
    }

    public static Date clone(Date date) {
        if (date == null) {
            return null;
        }
        return new Date(date.getTime());
    }

}
