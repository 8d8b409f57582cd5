/*
 * Lets the presenter ask the screen to carry out its default back action.
 */
package com.milera.huawo.module.drawingpreview;

import com.milera.app.BaseView;

public interface DrawingPreviewView extends BaseView {

    boolean dispatchBack();

}
