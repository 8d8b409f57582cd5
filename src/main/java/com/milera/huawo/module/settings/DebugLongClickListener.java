/*
 * Long-click handler that opens the activity's crash-test dialog through showDebugView and
 * consumes the event by returning true.
 */
package com.milera.huawo.module.settings;

import android.view.View;

class DebugLongClickListener implements View.OnLongClickListener {

    final SettingsActivity activity;
    DebugLongClickListener(SettingsActivity settingsActivity) {
        activity = settingsActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.showDebugView();
        return true;
    }
}
