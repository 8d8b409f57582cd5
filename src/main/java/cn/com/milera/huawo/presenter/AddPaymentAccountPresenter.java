/*
 * Declares a presenter that adds a payment account from an account string and a holder name.
 */
package cn.com.milera.huawo.presenter;

public interface AddPaymentAccountPresenter extends PresenterBase {
    void addPaymentAccount(String account, String name);
}
