package com.ixtenor.acommon.lang;

import android.util.Log;

/**
 * Logs under one tag. Messages below the level set by App.Config are dropped.
 */
public class CommonLog {

    private static String sTag = "acommon";
    private static int sLevel = Log.DEBUG;

    public static void setup(String tag, int level) {
        sTag = tag;
        sLevel = level;
    }

    public static void d(String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(sTag, String.valueOf(msg));
        }
    }

}
