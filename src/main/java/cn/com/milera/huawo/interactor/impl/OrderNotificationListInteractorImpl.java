/*
 * Fetches order notification lists. Both getNotificationList overloads build an
 * OrderNotificationListOperator, from a user id or from a URL, with the token read at call time. A
 * private doRequest then runs it as a background task and forwards the response or error to the
 * optional callback. Nothing is stored in DataManager.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.OrderNotificationListInteractor;
import cn.com.milera.huawo.interactor.callback.OrderNotificationListCallback;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.OrderNotificationListResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class OrderNotificationListInteractorImpl extends InteractorImplBase implements OrderNotificationListInteractor {


    public OrderNotificationListInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }

    /**
     * A new task is created on each call and registered with the base class, so
     * cancelBackgroundTasks can stop any list request that is still in flight.
     */
    private void doRequest(final OrderNotificationListOperator operator, final OrderNotificationListCallback callback){
        RequestAsyncTask<OrderNotificationListResponse> requestAsyncTask = new RequestAsyncTask<OrderNotificationListResponse>() {


            @Override
            protected OrderNotificationListResponse doRequest() throws RequestFailException {
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(OrderNotificationListResponse object) {
                if (callback != null){
                    // The whole list response is passed on unchanged.
                    callback.onSuccess(object);
                }
            }

            @Override

            protected void onError(int code, String title, String errorMessage) {
                if (callback != null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void getNotificationList(int userId, final OrderNotificationListCallback callback) {

        // The token is taken now and fixed inside the operator, so a login change after this call
        // does not affect the request.
        final OrderNotificationListOperator operator = new OrderNotificationListOperator(userId,
                this.getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void getNotificationList(String url, final OrderNotificationListCallback callback) {
        // Same as the id overload, except that the operator is addressed by URL.
        final OrderNotificationListOperator operator = new OrderNotificationListOperator(url,
                this.getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }
}
