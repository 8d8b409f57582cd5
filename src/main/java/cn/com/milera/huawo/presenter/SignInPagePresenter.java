/*
 * Declares the register and login choices of the sign-in page.
 */
package cn.com.milera.huawo.presenter;

public interface SignInPagePresenter extends PresenterBase {
    void clickRegister();

    void clickLoginButton();
}
