/*
 * Changes the current user's password by sending the current user id, the old and new passwords
 * and the token in one background request. It then reports plain success, or the error code, title
 * and message, to the optional callback. The user id and token are read from app data when the
 * request runs, so the request uses whatever user and token are stored at that moment. The stored
 * token and user are not updated afterwards.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PasswordChangeInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.internet.ChangePasswordOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class PasswordChangeInteractorImpl extends InteractorImplBase implements PasswordChangeInteractor {

    public PasswordChangeInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }

    public void changePassword(final String oldPassword, final String newPassword, final GeneralCallback callback) {

        RequestAsyncTask<ResponseBase> tokenRequestAsyncTask = new RequestAsyncTask<ResponseBase>() {

            @Override
            protected ResponseBase doRequest() throws RequestFailException{

                // The argument order is user id, old password, new password and token; swapping
                // the two password strings would compile but send them reversed.
                ChangePasswordOperator operator = new ChangePasswordOperator(
                        getDataManager().getAppData().getCurrentUser().getId(), oldPassword, newPassword,
                        getDataManager().getAppData().getToken()
                );
                return operator.doRequest();

            }

            @Override
            protected void onSuccess(ResponseBase object) {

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

        // Registered with the base class, so cancelBackgroundTasks can stop it.
        runAsyncTask(tokenRequestAsyncTask);
    }
}
