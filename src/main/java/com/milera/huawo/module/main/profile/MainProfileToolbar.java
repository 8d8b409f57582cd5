/*
 * Toolbar adapter for the profile tab that looks up its settings and edit views in the constructor
 * and lets callers attach click listeners to them.
 */
package com.milera.huawo.module.main.profile;

import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class MainProfileToolbar extends ToolbarAdapter {

    private static final String TAG = "MainProfileToolbar";

    private View mSetting;
    private View mEdit;

    public MainProfileToolbar(Toolbar.Host host) {
        super(host);

        // If either lookup returns null, the matching setter below ignores its listener.
        mSetting = findViewByID(R.id.toolbar_setting);
        mEdit = findViewByID(R.id.toolbar_edit);
    }

    public void setOnSettingClickListener(View.OnClickListener listener) {
        if (mSetting != null) {
            mSetting.setOnClickListener(listener);
        }
    }

    public void setOnEditClickListener(View.OnClickListener listener) {
        if (mEdit != null) {
            mEdit.setOnClickListener(listener);
        }
    }
}
