/*
 * Drives the withdrawal screen: it reads the pending withdrawal amount from app data, fetches the
 * user's payment accounts and submits a withdrawal to the shown account. submitApplication does
 * nothing until refreshViews has succeeded once, because only the account-list callback fills
 * accountArrayList. Both the display and the submission use the last account in that list.
 * Changing and adding an account both open the add-account screen.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.WithdrawData;
import cn.com.milera.huawo.interactor.PaymentInteractor;
import cn.com.milera.huawo.interactor.callback.AccountListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.impl.PaymentInteractorImpl;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.model.PaymentAccountsResponse;
import cn.com.milera.huawo.model.Withdraw;
import cn.com.milera.huawo.presenter.ApplyWithdrawPresenter;
import cn.com.milera.huawo.viewmodel.ApplyWithdrawView;

import java.util.ArrayList;

public class ApplyWithdrawPresenterImpl extends PresenterImplBase implements ApplyWithdrawPresenter {

    PaymentInteractor interactor;
    ApplyWithdrawView view;
    /**
     * Null until the first successful refreshViews; each later response replaces the whole list.
     */
    ArrayList<PaymentAccount> accountArrayList;
    WithdrawData withdrawData;

    /**
     * Blocks a second submission while one is pending; both submit callbacks reset it.
     */
    boolean isOperating = false;

    public ApplyWithdrawPresenterImpl(DataManager dataManager, ApplyWithdrawView view) {
        this.view = view;
        setDataManager(dataManager);
        interactor = new PaymentInteractorImpl(dataManager);
        withdrawData = getDataManager().getAppData().getWithdrawData();
        // Without withdrawal data there is no amount to show, so the screen is asked to close; the
        // interactor is still registered below.
        if (withdrawData == null) {
            view.finishThisView();
        }
        else {
            view.setPayerWithdrawAmount(withdrawData.getWithdrawAmount());
        }
        registerInteractor(interactor);
    }

    @Override
    public void submitApplication(int amount) {
        // With no loaded accounts the call returns without a request or a message.
        if (accountArrayList == null || accountArrayList.size() == 0) {
            // No accounts

        }
        else {
            if (!isOperating) {
                isOperating = true;
                Withdraw withdraw = new Withdraw();
                withdraw.setAmount(amount);
                // The last account in the list is the one refreshViews displayed. With three
                // accounts, index 2 supplies the payee, the account and the type.
                withdraw.setPayee(accountArrayList.get(accountArrayList.size() - 1).getPayee());
                withdraw.setPayeeAccount(accountArrayList.get(accountArrayList.size() - 1).getPayeeAccount());
                withdraw.setType(accountArrayList.get(accountArrayList.size() - 1).getType());
                withdraw.setUserId(getDataManager().getAppData().getCurrentUser().getId());
                view.showProgress();
                interactor.submitWithdraw(withdraw, new GeneralCallback() {
                    @Override
                    public void onError(int errorCode, String error, String message) {
                        view.showToastMessage(errorCode, error, message);
                        view.hideProgress();
                        isOperating = false;
                    }

                    @Override
                    public void onSuccess() {
                        view.hideProgress();
                        view.showCompleteView();
                        isOperating = false;
                    }
                });
            }
        }
    }

    @Override
    public void clickOnChangeAccount() {
        view.navigateToAddPaymentAccount();
    }

    @Override
    public void clickOnAddAccount() {
        view.navigateToAddPaymentAccount();
    }

    @Override
    public void refreshViews() {
        view.showProgress();
        // This path has no isOperating guard, so refreshes can overlap; whichever response arrives
        // last sets the list.
        interactor.getPaymentAccounts(new AccountListCallback() {
            @Override
            public void onSuccess(PaymentAccountsResponse paymentAccountsResponse) {
                accountArrayList = paymentAccountsResponse.getAccounts();
                // An empty list leaves whatever account was shown before on screen.
                if (accountArrayList.size() > 0) {
                    view.setPayerAccount(accountArrayList.get(accountArrayList.size() - 1));
                }
                view.hideProgress();
            }

            @Override
            public void onError(int errorCode, String error, String message) {
                view.showToastMessage(errorCode, error, message);
                view.hideProgress();
            }
        });
    }

    @Override
    public void clearData() {

    }
}
