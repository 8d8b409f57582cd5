/*
 * Declares logging in with a LoginInfo, with the outcome delivered to a LoginCallback.
 */
package cn.com.milera.huawo.interactor;

import cn.com.milera.huawo.interactor.callback.LoginCallback;
import cn.com.milera.huawo.model.LoginInfo;

public interface LoginInteractor extends InteractorBase {
    void login(LoginInfo loginInfo, LoginCallback callback);
}
