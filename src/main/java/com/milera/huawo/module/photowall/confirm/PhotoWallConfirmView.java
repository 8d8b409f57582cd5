/*
 * View callbacks the confirm presenter uses to close or confirm.
 */
package com.milera.huawo.module.photowall.confirm;

import com.milera.app.BaseView;

public interface PhotoWallConfirmView extends BaseView {
    // 执行回退
    boolean dispatchBack();

    // 执行确认
    void dispatchConfirmed();
}
