/*
 * Callbacks through which the profile presenter shows a user's profile or opens settings or the
 * editor.
 */
package com.milera.huawo.module.main.profile;

import com.milera.app.BaseView;

public interface MainProfileView extends BaseView {

    void showProfileFragment(int sessionUserId);

    void openSettingsView();

    void openEditorView();
}
