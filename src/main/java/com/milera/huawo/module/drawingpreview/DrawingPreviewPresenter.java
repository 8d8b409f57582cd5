/*
 * Handles back requests from the preview screen. onBackClick hands runAfterInit a task that checks
 * the view still exists and passes the shared click filter, and only then calls dispatchBack on
 * the view.
 */
package com.milera.huawo.module.drawingpreview;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class DrawingPreviewPresenter extends BasePresenter<DrawingPreviewView> {

    private final EventTag mEventClick = EventTag.newTag();

    public DrawingPreviewPresenter(DrawingPreviewView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPreviewView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mEventClick)) {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

}
