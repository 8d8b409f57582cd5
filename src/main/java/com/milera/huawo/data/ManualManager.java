/*
 * Remembers which one-time doodle tips have been shown, as four flags in a ManualDoodle stored as
 * Gson JSON under KEY_MANUAL_DOODLE. The constructor restores the flags once. The getters read
 * memory only. Each notify setter changes the in-memory flag and queues a save on a single-worker
 * queue.
 */
package com.milera.huawo.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixtenor.acommon.data.StorageManager;
import com.ixtenor.acommon.lang.TaskQueue;

import java.lang.reflect.Type;

public class ManualManager {

    /**
     * A single worker keeps saves in the order they were queued.
     */
    private final TaskQueue mActionQueue = new TaskQueue(1);

    private static class InstanceHolder {
        private static final ManualManager sInstance = new ManualManager();
    }

    public static ManualManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private ManualManager() {
        // restoreManualDoodle can use mStorageManager here because all field initializers run
        // before the constructor body, whatever their textual order.
        mManualDoodle = restoreManualDoodle();
    }

    private final StorageManager mStorageManager = StorageManager.getInstance();

    private static final String KEY_MANUAL_DOODLE = "hw_manual_doodle";

    /**
     * Never returns null: an empty setting, JSON that parses to null, or any thrown error all fall
     * back to a default with every flag false.
     */
    @NonNull
    private ManualDoodle restoreManualDoodle() {
        ManualDoodle manualDoodle;
        try {
            String json = mStorageManager.getSetting(KEY_MANUAL_DOODLE);
            if (TextUtils.isEmpty(json)) {
                manualDoodle = defaultManualDoodle();
            } else {
                Type type = new TypeToken<ManualDoodle>() {
                }.getType();
                manualDoodle = new Gson().fromJson(json, type);
                if (manualDoodle == null) {
                    manualDoodle = defaultManualDoodle();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            manualDoodle = defaultManualDoodle();
        }
        return manualDoodle;
    }

    private void saveManualDoodleAsync() {
        mActionQueue.enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    // The snapshot is taken when the task runs, so several quick setter calls each
                    // queue a save and they all write the latest flags.
                    ManualDoodle manualDoodle = mManualDoodle.copy();
                    Type type = new TypeToken<ManualDoodle>() {
                    }.getType();
                    String json = new Gson().toJson(manualDoodle, type);
                    mStorageManager.setSetting(KEY_MANUAL_DOODLE, json);
                } catch (Throwable e) {
                    // A failed save is only printed; the in-memory flag stays set, so the tip
                    // counts as shown until the process restarts.
                    e.printStackTrace();
                }
            }
        });
    }

    private ManualDoodle defaultManualDoodle() {
        return new ManualDoodle();
    }

    /**
     * Gson reads and writes these public fields by name; a fresh instance has all four flags
     * false.
     */
    public static class ManualDoodle {

        // 画框背景图层提示
        public boolean showBackgroundLayerTip;

        // 吸色提示
        public boolean showStraw;

        // 最近颜色提示
        public boolean showRecentColors;

        // 调色板提示
        public boolean showPanColors;

        /**
         * Every field must be listed here, because saves serialize this copy; a field missing from
         * it would never be stored.
         */
        public ManualDoodle copy() {
            ManualDoodle manualDoodle = new ManualDoodle();
            manualDoodle.showBackgroundLayerTip = this.showBackgroundLayerTip;
            manualDoodle.showStraw = this.showStraw;
            manualDoodle.showRecentColors = this.showRecentColors;
            manualDoodle.showPanColors = this.showPanColors;
            return manualDoodle;
        }
    }

    @NonNull
    private final ManualDoodle mManualDoodle;

    public boolean isDoodleBackgroundLayerTipShown() {
        return mManualDoodle.showBackgroundLayerTip;
    }

    /**
     * Each call queues a save even when the value is unchanged.
     */
    public void notifyDoodleBackgroundLayerTipShown(boolean shown) {
        mManualDoodle.showBackgroundLayerTip = shown;
        saveManualDoodleAsync();
    }

    public boolean isDoodleStrawShown() {
        return mManualDoodle.showStraw;
    }

    public void notifyDoodleStrawShown(boolean shown) {
        mManualDoodle.showStraw = shown;
        saveManualDoodleAsync();
    }

    public boolean isDoodleRecentColorsShown() {
        return mManualDoodle.showRecentColors;
    }

    public void notifyDoodleRecentColorsShown(boolean shown) {
        mManualDoodle.showRecentColors = shown;
        saveManualDoodleAsync();
    }

    public boolean isDoodlePanColorsShown() {
        return mManualDoodle.showPanColors;
    }

    public void notifyDoodlePanColorsShown(boolean shown) {
        mManualDoodle.showPanColors = shown;
        saveManualDoodleAsync();
    }

}
