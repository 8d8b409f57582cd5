/*
 * Settings screen callbacks for the notification toggle, the order-acceptance flag, an int price
 * and a phone number, plus navigation to several settings pages.
 */
package cn.com.milera.huawo.viewmodel;

public interface SettingView extends ViewModelBase {
    void toggleNotification();

    void setAcceptingOrder(boolean accept);

    void setPrice(int price);

    void setPhoneNumber(String phoneNumber);

    void navigateToRate();

    void navigateToAbout();

    void navigateToFeedback();

    void navigateToLogin();

    void navigateToPasswordChange();

    void navigateToChangePhoneNumber();

    void navigateToMyRevenue();
}
