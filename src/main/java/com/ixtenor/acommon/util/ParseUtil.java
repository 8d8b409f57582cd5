/*
 * Every exception is caught, so both the NullPointerException from trim on null and
 * NumberFormatException fall back to the default. An out-of-range value such as "3000000000"
 * passed to getInt also gives the default.
 */
package com.ixtenor.acommon.util;

/**
 * Parses trimmed text; null or malformed text gives the default.
 */
public class ParseUtil {

    public static int getInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Forms such as "1e3" or "NaN" parse to values here rather than giving the default.
     */
    public static float getFloat(String text, float defaultValue) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double getDouble(String text, double defaultValue) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
