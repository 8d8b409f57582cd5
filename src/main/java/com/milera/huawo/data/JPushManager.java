/*
 * Keeps the push on/off setting and the JPush alias in step with it and with the signed-in user.
 * The setting is read from StorageManager when the singleton is built. init sets up the SDK and
 * sends the first alias. setJPushOn changes the flag, re-sends the alias through syncJPush and
 * queues a write of the setting. SessionManager also calls syncJPush after sign-in or sign-out.
 */
package com.milera.huawo.data;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.data.StorageManager;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.TaskQueue;

import java.util.Set;

public class JPushManager {
    private static final String TAG = "JPushManager";

    private static final String KEY_JPUSH_ON = "extras.JPUSH_ON";

    private static class InstanceHolder {
        private static final JPushManager sInstance = new JPushManager();
    }

    public static JPushManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * One worker, so setting writes run off the caller's thread in the order they were queued.
     */
    private final TaskQueue mQueue = new TaskQueue(1);

    private boolean mJPushOn;

    private JPushManager() {
        loadJPushSettings();
    }

    public void init() {
        JPushInterface.setDebugMode(App.getBuildConfigAdapter().isDebug());
        JPushInterface.init(AppContext.getContext());

        syncJPush();
    }

    public boolean isJPushOn() {
        return mJPushOn;
    }

    public void setJPushOn(boolean isOn) {
        mJPushOn = isOn;
        notifyJPushSettingsChanged();
    }

    public void syncJPush() {
        int userId = SessionManager.getInstance().getUserId();
        // Shared fallback alias: for example user 42 with push on gets "42", while user -1 (signed
        // out) or push off gets "huawo".
        String alias = "huawo";
        if (userId > 0 && isJPushOn()) {
            alias = String.valueOf(userId);
        }
        setAlias(alias);
    }

    private void setAlias(String alias) {
        JPushInterface.setAlias(AppContext.getContext(), alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Results are only logged; a failure such as code 6002 is not retried.
                switch (code) {
                    case 0:
                        CommonLog.d("JPushManager set alias success " + alias);
                        break;

                    case 6002:
                        CommonLog.d("JPushManager fail to set alias (timeout) " + alias);
                        break;

                    default:
                        CommonLog.d("JPushManager fail to set alias errorCode:" + code + " " + alias);
                        break;
                }
            }
        });
    }


    private void loadJPushSettings() {
        String jpushOn = StorageManager.getInstance().getSetting(KEY_JPUSH_ON);
        // Only a case-insensitive "false" turns push off: "FALSE" means off, while null or any
        // other value means on.
        mJPushOn = !("false".equalsIgnoreCase(jpushOn));
    }

    private void notifyJPushSettingsChanged() {
        // The alias is sent before the write is queued, and the runnable reads mJPushOn when it
        // runs, so quick toggles store the latest value.
        syncJPush();
        mQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                StorageManager.getInstance().setSetting(KEY_JPUSH_ON, mJPushOn ? "true" : "false");
            }
        });
    }

}
