/*
 * Declares starting a payment.
 */
package cn.com.milera.huawo.presenter;

public interface PayPresenter extends PresenterBase {
    void startPay();

}
