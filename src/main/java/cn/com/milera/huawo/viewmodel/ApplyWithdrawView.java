/*
 * Screen callbacks for a withdrawal request: two navigation hooks to add or change the payment
 * account, setters for that account and the amount, and a completion view.
 */
package cn.com.milera.huawo.viewmodel;

import android.support.annotation.Nullable;

import cn.com.milera.huawo.model.PaymentAccount;

public interface ApplyWithdrawView extends ViewModelBase {
    void navigateToAddPaymentAccount();

    void navigateToChangePaymentAccount();

    /**
     * The parameter is marked Nullable, so implementations must accept a null payment account.
     */
    void setPayerAccount(@Nullable PaymentAccount paymentAccount);

    void setPayerWithdrawAmount(int amount);

    void showCompleteView();
}
