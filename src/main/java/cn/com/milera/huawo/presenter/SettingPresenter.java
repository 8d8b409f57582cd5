/*
 * Declares settings actions, including toggling order receiving and setting an integer order
 * price.
 */
package cn.com.milera.huawo.presenter;

public interface SettingPresenter extends PresenterBase {
    void changePassword();

    void changePhoneNumber();

    void logout();

    void toggleReceivingOrder();

    void clickOnMyRevenue();

    void setOrderMoney(int money);
}
