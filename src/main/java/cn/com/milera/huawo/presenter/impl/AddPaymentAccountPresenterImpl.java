/*
 * Collects a payee name and account string from the add-account screen and builds a PaymentAccount
 * for the current user. It hands that account to a payment interactor, which this presenter
 * creates and registers with the base presenter. The isOperating flag is set before the request
 * and cleared in either callback, so taps made while a request is pending are ignored. On success
 * the screen closes; on error the server's code and messages are shown.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.PaymentInteractor;
import cn.com.milera.huawo.interactor.callback.AccountListCallback;
import cn.com.milera.huawo.interactor.impl.PaymentInteractorImpl;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.model.PaymentAccountsResponse;
import cn.com.milera.huawo.presenter.AddPaymentAccountPresenter;
import cn.com.milera.huawo.viewmodel.AddAlipayView;

public class AddPaymentAccountPresenterImpl extends PresenterImplBase
        implements AddPaymentAccountPresenter {

    AddAlipayView view;
    PaymentInteractor interactor;

    /**
     * Guards addPaymentAccount against overlapping submissions; only the two interactor callbacks
     * reset it.
     */
    boolean isOperating = false;

    public AddPaymentAccountPresenterImpl(
            DataManager dataManager,
            AddAlipayView view) {
        setDataManager(dataManager);
        this.view = view;
        interactor = new PaymentInteractorImpl(dataManager);
        registerInteractor(interactor);
    }

    @Override
    public void refreshViews() {

    }

    @Override
    public void addPaymentAccount(String name, String email) {
        // Null and zero-length inputs are rejected with a toast before any account is built.
        // Whitespace-only strings still pass this check.
        if (name == null || email == null || name.length() == 0 || email.length() == 0) {
            view.showToastMessage("不能有空项目");
        }
        else {
            if (!isOperating) {
                isOperating = true;
                PaymentAccount account = new PaymentAccount();
                account.setPayee(name);
                // Every account added through this presenter gets type 1.
                account.setType(1);
                account.setPayeeAccount(email);
                // Requires a current user in app data; its id ties the new account to the
                // logged-in user.
                account.setUserId(getDataManager().getAppData().getCurrentUser().getId());
                view.showProgress();
                interactor.addPaymentAccount(account, new AccountListCallback() {
                    @Override
                    public void onSuccess(PaymentAccountsResponse paymentAccountsResponse) {
                        view.finishThisView();
                        view.hideProgress();
                        isOperating = false;
                    }

                    @Override
                    public void onError(int errorCode, String error, String message) {
                        view.showToastMessage(errorCode, error, message);
                        isOperating = false;
                        view.hideProgress();
                    }
                });
            }
        }
    }

    @Override
    public void clearData() {

    }
}
