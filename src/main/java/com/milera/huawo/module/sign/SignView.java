/*
 * Navigation targets that a sign presenter asks its screen to open.
 */
package com.milera.huawo.module.sign;

import com.milera.app.BaseView;

public interface SignView extends BaseView {

    void openSignIn();

    void openSignUp();

    void openProtocol();

    void openMain();

}
