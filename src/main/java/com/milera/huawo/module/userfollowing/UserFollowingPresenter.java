/*
 * Turns back clicks into a call to the view's dispatchBack. The call runs through runAfterInit and
 * happens only when the view is still present and the mEventClick tag can be marked.
 */
package com.milera.huawo.module.userfollowing;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class UserFollowingPresenter extends BasePresenter<UserFollowingView> {

    private final EventTag mEventClick = EventTag.newTag();

    public UserFollowingPresenter(UserFollowingView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                UserFollowingView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

}
