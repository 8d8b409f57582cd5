/*
 * Declares creating a password from one string.
 */
package cn.com.milera.huawo.presenter;

public interface PasswordCreationPresenter extends PresenterBase {
    void createPassword(String password);
}
