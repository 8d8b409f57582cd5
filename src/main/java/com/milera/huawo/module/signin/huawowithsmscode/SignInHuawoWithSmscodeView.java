/*
 * Contract for the SMS-code sign-in presenter: read phone and code, set button state and label,
 * and navigate.
 */
package com.milera.huawo.module.signin.huawowithsmscode;

import com.milera.app.BaseView;

public interface SignInHuawoWithSmscodeView extends BaseView {
    String getPhone();

    String getSmsCode();

    void setSendSmsCodeEnable(boolean enable);

    void setSendSmsCodeText(String text);

    void setSubmitEnable(boolean enable);

    boolean dispatchBack();

    boolean dispatchSignInSuccess();

}
