/*
 * Callbacks the splash presenter uses to show nav or route onward.
 */
package com.milera.huawo.module.splash;

import com.milera.app.BaseView;

public interface SplashView extends BaseView {

    void showNav();

    void openSign();

    void openMain();

}
