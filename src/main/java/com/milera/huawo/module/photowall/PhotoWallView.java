/*
 * Contract the photo wall presenter uses to hand an accepted back press to the screen, which then
 * performs it.
 */
package com.milera.huawo.module.photowall;

import com.milera.app.BaseView;

public interface PhotoWallView extends BaseView {

    boolean dispatchBack();

}
