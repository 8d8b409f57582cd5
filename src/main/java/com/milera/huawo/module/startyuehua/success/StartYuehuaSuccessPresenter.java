/*
 * Handles the success screen's back action. onBackClick queues its work with runAfterInit, drops
 * it if the view is gone or the click tag refuses the mark, and otherwise asks the view to close.
 */
package com.milera.huawo.module.startyuehua.success;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class StartYuehuaSuccessPresenter extends BasePresenter<StartYuehuaSuccessView> {

    private EventTag mEventClick = EventTag.newTag();

    public StartYuehuaSuccessPresenter(StartYuehuaSuccessView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final StartYuehuaSuccessView view = getView();
                if (view == null) {
                    return;
                }

                // When mark returns false, this click is ignored and dispatchBack is not called
                // for it.
                boolean mark = getSimpleEventTag().mark(mEventClick);
                if (!mark) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

}
