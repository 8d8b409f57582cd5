/*
 * Turns back clicks from the publish-success screen into back navigation on its view, deferred
 * through runAfterInit with true.
 */
package com.milera.huawo.module.publishrewardoffered.success;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class PublishRewardOfferedSuccessPresenter extends BasePresenter<PublishRewardOfferedSuccessView> {

    private EventTag mEventClick = EventTag.newTag();

    public PublishRewardOfferedSuccessPresenter(PublishRewardOfferedSuccessView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PublishRewardOfferedSuccessView view = getView();
                // With no view there is nothing to navigate, so the click is ignored.
                if (view == null) {
                    return;
                }

                // Navigation happens only when marking mEventClick returns true.
                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }
}
