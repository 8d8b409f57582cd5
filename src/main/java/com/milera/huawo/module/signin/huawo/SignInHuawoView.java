/*
 * Contract the password sign-in presenter uses to read input, toggle submit and navigate.
 */
package com.milera.huawo.module.signin.huawo;

import com.milera.app.BaseView;

public interface SignInHuawoView extends BaseView {
    String getUsername();

    String getPassword();

    void setSubmitEnable(boolean enable);

    boolean dispatchSignInSuccess();

    void openSignInWithSmsCode(String phone);

}
