/*
 * Declares login with a phone number and password, plus the forgotten password route.
 */
package cn.com.milera.huawo.presenter;

public interface LoginPagePresenter extends PresenterBase {
    void login(String phoneNumber, String password);
    void clickOnForgetPassword();
}
