/*
 * Adds to SignUpView the bind navigation plus the third-party uid and old user id that the
 * presenter reads.
 */
package com.milera.huawo.module.signin.passport.registerwiththird;

import com.milera.huawo.module.signup.SignUpView;

public interface PassportRegisterWithThirdView extends SignUpView {

    void dispatchBindZcoolAccount();

    String getThirdUid();

    int getOldUserId();
}
