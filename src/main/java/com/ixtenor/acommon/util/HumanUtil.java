/*
 * Formats byte counts for display in steps of 1024.
 */
package com.ixtenor.acommon.util;

import java.util.Locale;

public class HumanUtil {

    /**
     * E.g. 512 gives "512B", 1536 gives "1.50KB", 3 * 1024 * 1024 gives "3.00MB".
     */
    public static String getHumanSizeFromByte(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // Starts at -1 because size is at least 1024 here, so the loop runs at least once. It
        // stops at TB, so 2048 TB prints as 2048.00TB.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

}
