package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.ConfigurationInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.internet.OrderNotificationGroupOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.OrderGroupResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

/**
 * Refreshes the order counters held in the app configuration. A single RequestAsyncTask asks the
 * server for the current user's order-notification group and copies the ordering and unread counts
 * into the configuration. The caller's GeneralCallback is told of success once the counts are
 * stored. When nobody is logged in, no request is made and the callback still succeeds.
 */
public class ConfigurationInteractorImpl extends InteractorImplBase implements ConfigurationInteractor {

    public ConfigurationInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    @Override
    public void loadConfiguration(final GeneralCallback callback) {
        RequestAsyncTask<OrderGroupResponse> tokenRequestAsyncTask = new RequestAsyncTask<OrderGroupResponse>() {

            @Override
            protected OrderGroupResponse doRequest() throws RequestFailException {
                // Returning null here skips the network call. onSuccess then leaves the stored
                // counts unchanged but still reports success.
                if (!getDataManager().getAppData().isLoggedIn()) {
                    return null;
                }
                // This needs a current user; it is reached only after the logged-in check above
                // passes.
                OrderNotificationGroupOperator groupOperator = new OrderNotificationGroupOperator(
                        getDataManager().getAppData().getCurrentUser().getId(),
                        getDataManager().getAppData().getToken());
                return groupOperator.doRequest();
            }

            @Override
            protected void onSuccess(OrderGroupResponse groupResponse) {
                // The counts are written to the configuration before the callback fires, so a
                // callback that reads them sees the new values.
                if (groupResponse != null) {
                    getDataManager().getAppConfiguration().setOrderingNum(groupResponse.getOrderingNum());
                    getDataManager().getAppConfiguration().setOrderUnReadNum(groupResponse.getUnreadNum());
                }
                // Unlike the other interactors, a null callback here is simply skipped: there is
                // no 500 error path.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback == null) return;
                callback.onError(code, title, errorMessage);
            }

        };
        runAsyncTask(tokenRequestAsyncTask);
    }

}
