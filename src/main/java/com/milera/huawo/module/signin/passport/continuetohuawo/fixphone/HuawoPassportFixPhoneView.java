/*
 * The calls the presenter uses to read the token, phone and code, set the buttons and label, and
 * trigger navigation.
 */
package com.milera.huawo.module.signin.passport.continuetohuawo.fixphone;

import com.milera.app.BaseView;

public interface HuawoPassportFixPhoneView extends BaseView {
    String getToken();

    String getPhone();

    String getSmsCode();

    void setSubmitEnable(boolean enabled);

    void setSendSmsCodeEnable(boolean enabled);

    void setSendSmsCodeText(String text);

    boolean dispatchBack();
    boolean dispatchSignInSuccess();
}
