/*
 * Routes the confirm screen's close and confirm clicks to the view's dispatchBack and
 * dispatchSubmit. Each call is deferred through runAfterInit with true and skipped when getView
 * returns null.
 */
package com.milera.huawo.module.rewardofferedacceptconfirm;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class RewardOfferedAcceptConfirmPresenter extends BasePresenter<RewardOfferedAcceptConfirmView> {

    /**
     * onBackClick and onSubmitClick both mark this same tag, so close and confirm pass one shared
     * gate rather than one each.
     */
    private final EventTag mEventClick = EventTag.newTag();

    public RewardOfferedAcceptConfirmPresenter(RewardOfferedAcceptConfirmView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                RewardOfferedAcceptConfirmView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                RewardOfferedAcceptConfirmView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchSubmit();
                }
            }
        });
    }
}
