/*
 * Contract for the sign-up screen: the presenter reads the form fields and checkbox from it, and
 * sends button text, enabled states, web pages and navigation through it.
 */
package com.milera.huawo.module.signup;

import com.milera.app.BaseView;

public interface SignUpView extends BaseView {

    String getPhone();

    void setSendSmsCodeText(String text);

    void setSendSmsCodeEnable(boolean enable);

    boolean dispatchFixPhone(String token);

    boolean dispatchBack();

    String getUsername();

    String getPassword();

    String getSmsCode();

    boolean isCopyrightChecked();

    void openWeb(String url);

    void setSubmitEnable(boolean enable);
    boolean dispatchSignInSuccess();

}
