/*
 * Declares payment-account operations. Adding an account and listing accounts both report through
 * AccountListCallback, while submitting a Withdraw reports through GeneralCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.AccountListCallback;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.model.Withdraw;

public interface PaymentInteractor extends InteractorBase {
    void addPaymentAccount(PaymentAccount account,AccountListCallback callback);
    void submitWithdraw(Withdraw withdraw,GeneralCallback callback);
    void getPaymentAccounts(AccountListCallback callback);
}
