/*
 * Drives the photo viewer: on prepare it passes the view's own URL back to showPhoto. Back and tap
 * requests run through runAfterInit and must pass the mEventClick gate before dispatchBack hands
 * them to the activity's default back handling.
 */
package com.milera.huawo.module.largeimage;

import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;

public class LargeImagePresenter extends BasePresenter<LargeImageView> {

    private final EventTag mEventClick = EventTag.newTag();

    public LargeImagePresenter(LargeImageView view) {
        super(view);
    }

    @Override
    public void onPrepared() {
        final LargeImageView view = getView();
        if (view != null) {
            view.showPhoto(view.getPhotoUrl());
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                LargeImageView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

}
