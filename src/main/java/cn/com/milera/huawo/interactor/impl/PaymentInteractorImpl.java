/*
 * Runs three payment requests (a withdrawal, a listing of the current user's payment accounts, and
 * adding an account), each wrapped in a RequestAsyncTask and passed to the base class's
 * runAsyncTask. Every task builds its network operator inside doRequest, reading the session token
 * from the DataManager's app data at that moment, and forwards the outcome to the caller's
 * callback. A null callback is allowed; both outcome handlers then do nothing.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PaymentInteractor;
import cn.com.milera.huawo.interactor.callback.AccountListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.internet.PaymentAccountListOperator;
import cn.com.milera.huawo.internet.PaymentAccountOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.WithdrawOperator;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.model.PaymentAccountsResponse;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.model.Withdraw;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class PaymentInteractorImpl extends InteractorImplBase implements PaymentInteractor {
    public PaymentInteractorImpl(DataManager dataManager) {
        super(dataManager);
    }

    /**
     * Sends the withdrawal with the token. The returned ResponseBase is not passed on, so the
     * callback learns only success, or the error code, title and message.
     */
    @Override
    public void submitWithdraw(final Withdraw withdraw, final GeneralCallback callback) {
        RequestAsyncTask<ResponseBase> requestAsyncTask =
                new RequestAsyncTask<ResponseBase>() {
                    @Override
                    protected ResponseBase doRequest() throws RequestFailException {
                        // The operator is built inside doRequest rather than in submitWithdraw, so
                        // the token is looked up when the task runs, not when the method is
                        // called.
                        WithdrawOperator operator =
                                new WithdrawOperator(withdraw,
                                        getDataManager().getAppData().getToken());
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(ResponseBase object) {
                        // Callbacks are optional; without this check a call made with a null
                        // callback would throw a NullPointerException here instead of quietly
                        // finishing.
                        if (callback != null) {
                            callback.onSuccess();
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

    /**
     * Lists the accounts of the user currently held in app data, and hands the whole
     * PaymentAccountsResponse to the callback unchanged.
     */
    @Override
    public void getPaymentAccounts(final AccountListCallback callback) {

        RequestAsyncTask<PaymentAccountsResponse> requestAsyncTask =
                new RequestAsyncTask<PaymentAccountsResponse>() {
                    @Override
                    protected PaymentAccountsResponse doRequest() throws RequestFailException {
                        // The user id and the token both come from app data when the task runs, so
                        // a current user must be set by then; if getCurrentUser() returns null,
                        // getId() throws a NullPointerException.
                        PaymentAccountListOperator operator =
                                new PaymentAccountListOperator(getDataManager().getAppData().getCurrentUser().getId(),
                                        getDataManager().getAppData().getToken());
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(PaymentAccountsResponse object) {
                        if (callback != null) {
                            callback.onSuccess(object);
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

    /**
     * Adds an account. Unlike getPaymentAccounts, no user id is passed, only the account and
     * token. The reply still has the PaymentAccountsResponse type and reaches the same
     * AccountListCallback.
     */
    @Override
    public void addPaymentAccount(final PaymentAccount account, final AccountListCallback callback) {
        RequestAsyncTask<PaymentAccountsResponse> requestAsyncTask =
                new RequestAsyncTask<PaymentAccountsResponse>() {
                    @Override
                    protected PaymentAccountsResponse doRequest() throws RequestFailException {
                        PaymentAccountOperator operator =
                                new PaymentAccountOperator(account, getDataManager().getAppData().getToken());
                        return operator.doRequest();
                    }

                    @Override
                    protected void onSuccess(PaymentAccountsResponse object) {
                        if (callback != null) {
                            callback.onSuccess(object);
                        }

                    }

                    // The code, title and message given to onError are passed on unchanged, so the
                    // caller sees them exactly as the task reported them.
                    @Override
                    protected void onError(int code, String title, String errorMessage) {
                        if (callback != null) {
                            callback.onError(code, title, errorMessage);
                        }

                    }
                };


        runAsyncTask(requestAsyncTask);
    }
}
