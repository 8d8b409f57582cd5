/*
 * Sign-in hub screen that wires its two buttons to a presenter, which calls back into
 * navigateToLogin or navigateToRegister. Each of those starts a child screen for a result. When a
 * child returns RESULT_OK, this screen passes RESULT_OK up to its own caller and closes, so a
 * finished login or registration ends the whole sign-in flow.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.SignInPagePresenter;
import cn.com.milera.huawo.presenter.impl.SignInPagePresenterImpl;
import cn.com.milera.huawo.viewmodel.SignInView;

public class SignInActivity extends ActivityBase implements SignInView{

    /**
     * Request codes for the two child screens; onActivityResult does not check them, so success
     * from either child is handled the same way.
     */
    private static final int REQUEST_LOGIN_CODE = 1;
    private static final int REQUEST_REGISTER_CODE = 2;

    Button loginButton;

    Button registerButton;

    SignInPagePresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        loginButton = (Button) findViewById(R.id.login_button);
        registerButton = (Button) findViewById(R.id.register_button);

        // The presenter must exist before any click listener fires, since the listeners
        // dereference it directly.
        resumePresenter();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickLoginButton();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickRegister();
            }
        });

    }

    @Override
    protected PresenterBase getPresenter() {
        return this.presenter;
    }

    @Override
    protected void resumePresenter() {
        // Creates the presenter only once, so repeated resume calls keep the same instance and its
        // state; the application context is cast to DataManager, so the application object must be
        // one.
        if (presenter == null){
            presenter = new SignInPagePresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void navigateToRegister() {
        Intent intent = new Intent(this, RegisterPage1Activity.class);
        startActivityForResult(intent, REQUEST_REGISTER_CODE);
    }

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled login, leaves this screen open so the user can
        // choose again.
        if (resultCode == RESULT_OK){
            Log.d("Login", "Logged in");
            setResult(RESULT_OK);
            finishThisView();
        }
    }
}
