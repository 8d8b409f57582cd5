/*
 * Presenter for the chat activity, used here only for back clicks. onInitBackground obtains the
 * session manager, API service and a subscription holder. onBackClick waits for initialization,
 * then asks the view to perform the back action.
 */
package com.milera.huawo.module.chat.singlechat;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

public class SingleChatPresenter extends BasePresenter<SingleChatView> {

    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mSubscriptionHolder;
    private SessionManager mSessionManager;

    private final EventTag mEventClick = EventTag.newTag();

    public SingleChatPresenter(SingleChatView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SingleChatView view = getView();
                // The view may already be gone. mark on the shared event tag must return true for
                // the back to be dispatched, so the tag can filter clicks.
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }
}
