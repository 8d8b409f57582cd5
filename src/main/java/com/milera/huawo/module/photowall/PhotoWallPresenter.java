/*
 * Presenter for the photo wall screen, whose only action is back. On init it gets the api service,
 * the session manager and a subscription holder. It turns each back click into a call to the
 * view's dispatchBack once init has run.
 */
package com.milera.huawo.module.photowall;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

public class PhotoWallPresenter extends BasePresenter<PhotoWallView> {

    private static final String TAG = "PhotoWallPresenter";

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public PhotoWallPresenter(PhotoWallView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    protected final EventTag mEventClick = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoWallView view = getView();
                // The runnable may run after the view is gone, in which case the click is dropped.
                if (view == null) {
                    return;
                }
                // The click passes only when mark accepts mEventClick on the shared event tag.
                // When mark returns false, dispatchBack is not called.
                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

}
