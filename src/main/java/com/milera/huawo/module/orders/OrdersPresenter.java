/*
 * Presenter for the orders screen: it picks the first list to show and gates back navigation. Its
 * collaborators are fetched during background init. onPrepared and onBackClick act on the view
 * only when getView returns one.
 */
package com.milera.huawo.module.orders;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.huawo.data.BalanceManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

public class OrdersPresenter extends BasePresenter<OrdersView> {

    private static final String TAG = "OrdersPresenter";

    private EventTag mClickEvent = EventTag.newTag();

    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private BalanceManager mBalanceManager;
    private BalanceManager.Info mInfo;

    public OrdersPresenter(OrdersView view) {
        super(view);
    }

    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mBalanceManager = BalanceManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        OrdersView view = getView();
        if (view != null) {
            view.showSubOrdersSendYuehua();
        }
    }

    public void onBackClick() {
        // The back action is wrapped in runAfterInit. Inside it, the view must still exist and
        // marking mClickEvent on the shared event tag must return true. Only then does
        // dispatchBack run, so a rejected mark drops the press.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                OrdersView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

}
