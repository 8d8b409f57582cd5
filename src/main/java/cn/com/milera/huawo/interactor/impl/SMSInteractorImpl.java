/*
 * Sends an SMS verification code to a phone number and checks a code the user entered, each as a
 * RequestAsyncTask run through runAsyncTask. Neither request reads the DataManager token; only the
 * cell number, and for verification the code, reach the operators. Outcomes go to an optional
 * SMSCallback.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.SMSInteractor;
import cn.com.milera.huawo.interactor.callback.SMSCallback;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.SMSCodeVerifyOperator;
import cn.com.milera.huawo.internet.SMSOperator;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class SMSInteractorImpl extends InteractorImplBase implements SMSInteractor {
    public SMSInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * A non-null callback gets onSuccess only when SMSOperator returns true.
     */
    @Override
    public void sendCode(final String cell, final SMSCallback callback) {
        RequestAsyncTask<Boolean> requestAsyncTask =
                new RequestAsyncTask<Boolean>() {
                    @Override
                    protected Boolean doRequest() throws RequestFailException {
                        SMSOperator smsOperator = new SMSOperator(cell);
                        return smsOperator.doRequest();
                    }

                    @Override
                    protected void onSuccess(Boolean object) {
                        // A false result counts as failure. The task's own onError is called with
                        // code 500, title "unknown" and an empty message, so the callback sees it
                        // just like a request error.
                        if (object) {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else{
                            onError(500, "unknown", "");
                        }
                    }

                    @Override
                    protected void onError(int code, String title, String errorMessage) {
                        if (callback != null) {
                            callback.onError(code, title, errorMessage);
                        }
                    }
                };


        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void verifyCode(final String cell, final String code, final SMSCallback callback) {
        RequestAsyncTask<String> requestAsyncTask =
                new RequestAsyncTask<String>() {
                    @Override
                    protected String doRequest() throws RequestFailException {
                        // The cell number is sent with the code so the operator can match the code
                        // to that number.
                        SMSCodeVerifyOperator smsOperator = new SMSCodeVerifyOperator(cell, code);
                        return smsOperator.doRequest();
                    }

                    // The returned String is ignored; any verification that reaches onSuccess is
                    // reported as plain success with no data.
                    @Override
                    protected void onSuccess(String object) {
                        if(callback != null){
                            callback.onSuccess();
                        }
                    }

                    // Inside this method, code is the error code parameter, which shadows the
                    // verification code argument of verifyCode.
                    @Override
                    protected void onError(int code, String title, String errorMessage) {
                        if(callback != null){
                            callback.onError(code, title, errorMessage);
                        }
                    }
                };


        runAsyncTask(requestAsyncTask);
    }
}
