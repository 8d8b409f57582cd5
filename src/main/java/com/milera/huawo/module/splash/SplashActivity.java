/*
 * Splash screen that shows its layout, hands timing and routing to SplashPresenter, and then opens
 * either the sign-in or the main screen. Each of those routes finishes the splash so it leaves the
 * back stack.
 */
package com.milera.huawo.module.splash;

import android.os.Bundle;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.sign.SignActivity;

public class SplashActivity extends BaseActivity implements SplashView {

    private SplashPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports it is unavailable, no layout is set and no presenter is
        // created, so none of the view callbacks can fire.
        if (!isAvailable()) {
            return;
        }

        setContentView(R.layout.zcool_hw_module_splash_activity);

        mDefaultPresenter = addAutoCloseRef(new SplashPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void showNav() {
        // no nav page is shown, mark it as shown right away
        mDefaultPresenter.notifyNavShown(true);
    }

    @Override
    public void openSign() {
        // finish() right after starting the next screen means pressing back there does not return
        // to the splash.
        startActivity(SignActivity.startIntent(this));
        finish();
    }

    @Override
    public void openMain() {
        startActivity(MainActivity.startIntent(this));
        finish();
    }

}
