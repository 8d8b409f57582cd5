/*
 * Logs a user in with two requests made one after the other in a single background task: the login
 * request, then, when it returns a user, a request for that user's order notification counts using
 * the new token. The counts are kept in the anonymous task's groupResponse field between doRequest
 * and onSuccess, which relies on doRequest finishing first. On success, the token and user are
 * stored and saved through DataManager before the callback fires, so a callback that reads app
 * data sees the new login.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.LoginInteractor;
import cn.com.milera.huawo.interactor.callback.LoginCallback;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.OrderNotificationGroupOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.OrderGroupResponse;
import cn.com.milera.huawo.model.UserResponse;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class LoginInteractorImpl extends InteractorImplBase implements LoginInteractor {


    public LoginInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }

    @Override
    public void login(final LoginInfo info, final LoginCallback callback) {

        RequestAsyncTask<UserResponse> tokenRequestAsyncTask = new RequestAsyncTask<UserResponse>() {

            // Result of the second request. It stays null when the login response carried no user,
            // and in that case the stored order counts are left unchanged.
            OrderGroupResponse groupResponse = null;

            @Override
            protected UserResponse doRequest() throws RequestFailException{

                LoginOperator loginOperator = new LoginOperator(info);
                UserResponse userResponse = loginOperator.doRequest();

                // The group request needs both the user id and the token from the login response,
                // so it is skipped when the response or its user is missing.
                if (userResponse!=null && userResponse.getUser()!=null){
                    OrderNotificationGroupOperator groupOperator =
                            new OrderNotificationGroupOperator(userResponse.getUser().getId(),
                                    userResponse.getToken());
                    groupResponse = groupOperator.doRequest();
                }

                return userResponse;

            }

            @Override
            protected void onSuccess(UserResponse object) {

                getDataManager().getAppData().setLoggedIn(object.getToken(), object.getUser());
                getDataManager().saveData();
                getDataManager().setLogin(object.getUser(), object.getToken());
                // Both counters are set together from the same response, so they never mix values
                // from different requests.
                if (groupResponse!=null){
                    getDataManager().getAppConfiguration().setOrderingNum(groupResponse.getOrderingNum());
                    getDataManager().getAppConfiguration().setOrderUnReadNum(groupResponse.getUnreadNum());
                }

               // The callback is optional: when it is null, only the notification is skipped, and
               // the login state stored above stays in place.
               if (callback != null){
                   callback.onSuccess(object.getToken(), object.getUser());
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
