// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): a push client with no push
// server. It keeps its state (started, stopped, alias) in the app's preferences, as the SDK keeps
// it across starts, and answers alias requests through the callback. Replaces the JPush SDK.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";

    // error codes of the push SDK
    private static final int ERROR_NOT_INITED = 6001;
    private static final int ERROR_INVALID_ALIAS = 6003;

    private static boolean sDebug;
    private static boolean sInited;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        sInited = true;
        if (sDebug) {
            Log.d(TAG, "init, stopped " + isPushStopped(context));
        }
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        final int code;
        if (!sInited) {
            code = ERROR_NOT_INITED;
        } else if (alias == null || alias.length() > 40) {
            code = ERROR_INVALID_ALIAS;
        } else {
            prefs(context).edit().putString(KEY_ALIAS, alias).apply();
            code = 0;
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(code, alias, null);
                }
            });
        }
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
