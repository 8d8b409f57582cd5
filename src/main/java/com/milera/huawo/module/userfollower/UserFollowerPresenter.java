/*
 * Turns back clicks into a call to the view's dispatchBack. The call runs through runAfterInit and
 * happens only when the view is still present and the mEventClick tag can be marked.
 */
package com.milera.huawo.module.userfollower;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class UserFollowerPresenter extends BasePresenter<UserFollowerView> {

    private final EventTag mEventClick = EventTag.newTag();

    public UserFollowerPresenter(UserFollowerView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                UserFollowerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

}
