/*
 * The presenter calls dispatchBack to close the drawing detail screen.
 */
package com.milera.huawo.module.drawingdetail;

import com.milera.app.BaseView;

public interface DrawingDetailView extends BaseView {

    boolean dispatchBack();

}
