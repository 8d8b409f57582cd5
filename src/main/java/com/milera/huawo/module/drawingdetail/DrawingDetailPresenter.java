/*
 * Handles back taps for the drawing detail screen. It calls the view's dispatchBack inside
 * runAfterInit, only while the view is present and mark accepts the click tag.
 */
package com.milera.huawo.module.drawingdetail;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class DrawingDetailPresenter extends BasePresenter<DrawingDetailView> {

    public DrawingDetailPresenter(DrawingDetailView view) {
        super(view);
    }

    private final EventTag mEventClick = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDetailView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

}
