/*
 * Sends a new-user request built from a phone number, a password and an SMS code on a background
 * task. It hands the returned User, or the error code, title and message, to the optional
 * callback. It implements the same PasswordCreationInteractor contract as
 * NewPasswordInteractorImpl, with the same arguments, so callers can swap the two and only the
 * operator differs.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PasswordCreationInteractor;
import cn.com.milera.huawo.interactor.callback.PasswordCreationCallback;
import cn.com.milera.huawo.internet.NewUserOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class NewUserPasswordInteractor extends InteractorImplBase implements PasswordCreationInteractor {

    public NewUserPasswordInteractor(DataManager _dataManager) {
        super(_dataManager);
    }

    @Override
    public void createPassword(final String cell, final String newPassword, final String smsCode, final PasswordCreationCallback callback) {

        RequestAsyncTask<User> tokenRequestAsyncTask = new RequestAsyncTask<User>() {

            @Override
            protected User doRequest() throws RequestFailException{

                NewUserOperator newUserOperator = new NewUserOperator(cell, newPassword, smsCode);
                return newUserOperator.doRequest();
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

        // Registered with the base class, so cancelBackgroundTasks can stop it.
        runAsyncTask(tokenRequestAsyncTask);
    }
}
