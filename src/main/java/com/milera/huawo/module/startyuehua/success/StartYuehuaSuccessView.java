/*
 * The single callback the success presenter needs: closing the screen.
 */
package com.milera.huawo.module.startyuehua.success;

import com.milera.app.BaseView;

public interface StartYuehuaSuccessView extends BaseView {
    boolean dispatchBack();
}
