/*
 * Forwards back presses to ProfileView.dispatchBack once runAfterInit runs the task, and only
 * while the view is attached and the mark on mEventClick succeeds.
 */
package com.milera.huawo.module.profile;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class ProfilePresenter extends BasePresenter<ProfileView>{
    private final EventTag mEventClick = EventTag.newTag();

    public ProfilePresenter(ProfileView view) {
        super(view);
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                ProfileView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }
}
