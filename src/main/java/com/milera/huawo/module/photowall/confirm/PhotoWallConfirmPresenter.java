/*
 * Turns the confirm screen's button presses and back presses into calls on PhotoWallConfirmView.
 * Each handler is queued with runAfterInit. When it runs, it calls the view only if the view is
 * still attached and the mark on mEventClick succeeds. Both handlers share that one tag.
 */
package com.milera.huawo.module.photowall.confirm;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

public class PhotoWallConfirmPresenter extends BasePresenter<PhotoWallConfirmView> {

    private static final String TAG = "PhotoWallConfirmPresenter";

    private SessionManager mSessionManager;
    protected final EventTag mEventClick = EventTag.newTag();
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public PhotoWallConfirmPresenter(PhotoWallConfirmView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoWallConfirmView view = getView();
                // getView can return null once the view is gone; because the tag is shared, back
                // and confirm are gated together, not separately.
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onConfirmClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoWallConfirmView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchConfirmed();
                }
            }
        });
    }
}
