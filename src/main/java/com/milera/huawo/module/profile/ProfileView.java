/*
 * Callback the profile presenter uses to close the screen.
 */
package com.milera.huawo.module.profile;

import com.milera.app.BaseView;

public interface ProfileView extends BaseView {
    // 执行回退
    boolean dispatchBack();
}
