/*
 * Fetches notification lists and refreshes the order counters. Both list methods build a
 * NotificationOperator, addressed by user id or by URL, with the stored token, and share one
 * private doRequest that runs it as a background task and forwards the response to the callback.
 * updateNotificationData reads the login state inside its background task, requests the counts
 * only when a user is logged in, and writes them into the app configuration before it notifies the
 * callback.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.NotificationListInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.NotificationListCallback;
import cn.com.milera.huawo.internet.NotificationOperator;
import cn.com.milera.huawo.internet.OrderNotificationGroupOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.NotificationListResponse;
import cn.com.milera.huawo.model.OrderGroupResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class NotificationListInteractorImpl extends InteractorImplBase implements NotificationListInteractor {


    public NotificationListInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }

    /**
     * The caller builds the operator, so this helper does not depend on whether the list is
     * addressed by id or by URL. A new task is created and registered on every call.
     */
    private void doRequest(final NotificationOperator operator, final NotificationListCallback callback){

        RequestAsyncTask<NotificationListResponse> requestAsyncTask = new RequestAsyncTask<NotificationListResponse>() {


            @Override
            protected NotificationListResponse doRequest() throws RequestFailException {
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(NotificationListResponse object) {
                if (callback != null){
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
    public void getNotificationList(int userId, final NotificationListCallback callback) {

        // The token is read when this method is called and fixed inside the operator, not read
        // again when the request runs.
        final NotificationOperator operator = new NotificationOperator(userId,
                this.getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void getNotificationList(String url, final NotificationListCallback callback) {

        // Same as the id form, except that the operator is addressed by URL; the token is again
        // read at call time.
        final NotificationOperator operator = new NotificationOperator(url,
                this.getDataManager().getAppData().getToken());
        doRequest(operator, callback);
    }

    @Override
    public void updateNotificationData(final GeneralCallback callback) {

        RequestAsyncTask<OrderGroupResponse> tokenRequestAsyncTask = new RequestAsyncTask<OrderGroupResponse>() {


            @Override
            protected OrderGroupResponse doRequest() throws RequestFailException {

                OrderGroupResponse response = null;
                // Being logged out is not an error: the task returns null, the counters are left
                // alone, and callback.onSuccess still fires.
                if( getDataManager().getAppData().isLoggedIn() == false){
                    response = null;
                }
                else {
                    OrderNotificationGroupOperator groupOperator =
                            new OrderNotificationGroupOperator(
                                    getDataManager().getAppData().getCurrentUser().getId(),
                                    getDataManager().getAppData().getToken());
                    // Here the user id and token are read at request time on the task, unlike the
                    // list methods, which read the token when they are called.
                    response = groupOperator.doRequest();
                }
                return response;
            }



            @Override
            protected void onSuccess(OrderGroupResponse groupResponse) {

                // A null response here means the logged-out branch above was taken.
                if (groupResponse!=null){
                    getDataManager().getAppConfiguration().setOrderingNum(groupResponse.getOrderingNum());
                    getDataManager().getAppConfiguration().setOrderUnReadNum(groupResponse.getUnreadNum());
                }

                if (callback != null){
                    callback.onSuccess();
                }
            }

            @Override

            protected void onError(int code, String title, String errorMessage) {
                if (callback != null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(tokenRequestAsyncTask);
    }

}
