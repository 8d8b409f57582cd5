// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), an analytics service
// with no server here: it logs the pages and events it is given. The served com.umeng.umsdk:common
// lacks startWithConfigure and UMAnalyticsConfig, so it is not used.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String mAppKey;
        final String mChannelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type, boolean catchUncaughtExceptions) {
            mAppKey = appKey;
            mChannelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start " + config.mAppKey + " channel " + config.mChannelId);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "event " + eventId + " " + map);
    }
}
