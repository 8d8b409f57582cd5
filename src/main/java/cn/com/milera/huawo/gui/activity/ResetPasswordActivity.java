/*
 * Password reset on the shared password-creation screen, driven by NewPasswordPresenterImpl. On
 * success it returns RESULT_OK at once and closes, with no further step.
 */
package cn.com.milera.huawo.gui.activity;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.impl.NewPasswordPresenterImpl;

public class ResetPasswordActivity extends PasswordCreationActivity {
    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new NewPasswordPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void passwordCreated() {
        setResult(RESULT_OK);
        finishThisView();

    }



}
