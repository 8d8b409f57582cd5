/*
 * Password step of registration. It builds a NewUserPasswordPresenterImpl and, once the password
 * is created, opens UserInfoInputActivity. An OK result from that screen is passed up and this
 * screen closes, so the chain of registration screens unwinds together.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.impl.NewUserPasswordPresenterImpl;

public class RegisterInputPasswordActivity extends PasswordCreationActivity {

    private static final int REQUEST_INPUT_INFO =1;

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new NewUserPasswordPresenterImpl((DataManager) getApplicationContext(), this);
        }

    }

    @Override
    public void passwordCreated() {
        Intent nextIntent = new Intent(this,UserInfoInputActivity.class);
        startActivityForResult(nextIntent,REQUEST_INPUT_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any non-OK result keeps this screen open so the user
        // can continue here.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finishThisView();
        }
    }
}
