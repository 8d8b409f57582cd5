/*
 * Contract the sign-in-and-bind presenter uses to read form and third-party values and to
 * navigate; dispatch methods return whether navigation happened.
 */
package com.milera.huawo.module.signin.passport.signinandbind;

import com.milera.app.BaseView;

public interface PassportSignInAndBindView extends BaseView {
    String getUsername();

    String getPassword();

    void setSubmitEnable(boolean enable);

    boolean dispatchSignInSuccess();

    boolean dispatchFixPhone(String token);

    String getThirdUid();

    String getThirdPlatform();
}
