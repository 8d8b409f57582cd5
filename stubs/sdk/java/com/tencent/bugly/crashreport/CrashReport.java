// Stand-in for the Bugly crash reporter's CrashReport (com.tencent.bugly.crashreport). The served
// one uploads to its server and, on an uncaught exception in any thread, ends the process, which
// under Robolectric ends the whole test JVM. This one records nothing and reports nowhere; its
// crash tests crash the calling thread. Replaces com.tencent.bugly:crashreport.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "crash reports go nowhere, app " + appId);
    }

    public static void testJavaCrash() {
        throw new RuntimeException("crash test");
    }

    public static void testNativeCrash() {
        throw new UnsupportedOperationException("no native crash without the native library");
    }

    public static void testANRCrash() {
        // blocks the calling (UI) thread long enough for the system to see an ANR
        SystemClock.sleep(20000);
    }
}
