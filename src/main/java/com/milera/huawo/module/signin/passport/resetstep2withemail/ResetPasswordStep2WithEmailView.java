/*
 * Operations the email-step presenter calls on its screen: button state, opening a web address,
 * reading the address, and back navigation.
 */
package com.milera.huawo.module.signin.passport.resetstep2withemail;

import com.milera.app.BaseView;

public interface ResetPasswordStep2WithEmailView extends BaseView {

    void setSubmitEnable(boolean enable);

    boolean openView(String url);

    String getEmail();

    boolean dispatchBack();

}
