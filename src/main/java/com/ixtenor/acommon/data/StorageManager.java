/*
 * Singleton that stores string settings by key in one private preferences file. It reaches that
 * file through AppContext, so it can be used only after App.Config.init.
 */
package com.ixtenor.acommon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenor.acommon.AppContext;

/**
 * String settings kept in the app's shared preferences.
 */
public class StorageManager {

    private static final String PREFS_NAME = "acommon_settings";

    private static class InstanceHolder {
        private static final StorageManager INSTANCE = new StorageManager();
    }

    public static StorageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private StorageManager() {
    }

    private SharedPreferences getPreferences() {
        // The preferences are looked up on every call instead of being cached, and AppContext must
        // already hold a context.
        return AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return null if not set
     */
    public String getSetting(String key) {
        return getPreferences().getString(key, null);
    }

    /**
     * A null value removes the setting.
     */
    public void setSetting(String key, String value) {
        if (value == null) {
            // apply() writes to disk in the background, while reads in this process see the change
            // at once.
            getPreferences().edit().remove(key).apply();
        } else {
            getPreferences().edit().putString(key, value).apply();
        }
    }

}
