/*
 * Declares creating a password from the password, its confirmation and a code, reported through
 * PasswordCreationCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.PasswordCreationCallback;

public interface PasswordCreationInteractor extends InteractorBase {
    void createPassword(String password, String passwordConfirmation, String code, PasswordCreationCallback callback);
}
