/*
 * Sends a new-password request built from a phone number, the new password and an SMS code on a
 * background task. It passes the returned User, or the error code, title and message, to the
 * optional callback. Nothing is written to DataManager, so no stored login state changes here.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PasswordCreationInteractor;
import cn.com.milera.huawo.interactor.callback.PasswordCreationCallback;
import cn.com.milera.huawo.internet.NewPasswordOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class NewPasswordInteractorImpl extends InteractorImplBase implements PasswordCreationInteractor {

    public NewPasswordInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }

    @Override
    public void createPassword(final String cell, final String newPassword, final String smsCode, final PasswordCreationCallback callback) {

        RequestAsyncTask<User> tokenRequestAsyncTask = new RequestAsyncTask<User>() {

            @Override
            protected User doRequest() throws RequestFailException{

                NewPasswordOperator passwordOperator = new NewPasswordOperator(cell, newPassword, smsCode);
                // The User comes straight from the operator's response, with no extra processing
                // before onSuccess.
                return passwordOperator.doRequest();

            }

            @Override
            protected void onSuccess(User object) {

                // With a null callback the request still runs, but its result is dropped.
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

        // Registered with the base class, so cancelBackgroundTasks can stop it before it
        // completes.
        runAsyncTask(tokenRequestAsyncTask);
    }
}
