/*
 * Login screen with phone and password fields. The login button is enabled only while both fields
 * are non-empty, and clicks go to LoginPagePresenter, which answers through the LoginView methods.
 * A successful login, or a RESULT_OK from the forgot-password flow, finishes this screen with
 * RESULT_OK, so the caller treats both the same way.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.LoginPagePresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.LoginPresenterImpl;
import cn.com.milera.huawo.viewmodel.LoginView;

public class LoginActivity extends ActivityBase implements LoginView {

    /**
     * Request code for the forgot-password flow; onActivityResult does not check it.
     */
    private static final int REQUEST_FORGET_PASSCODE_CODE = 1;
    AutoCompleteTextView phoneInput;
    AutoCompleteTextView passwordInput;
    View loginButton;

    View forgetPasswordButton;
    LoginPagePresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        phoneInput = (AutoCompleteTextView)findViewById(R.id.input_cell_number);
        passwordInput = (AutoCompleteTextView)findViewById(R.id.input_password);
        loginButton = findViewById(R.id.button_login);
        forgetPasswordButton = findViewById(R.id.button_forget_password);

        // The presenter is created before the listeners are attached, since the click handlers
        // call it.
        resumePresenter();
        setListeners();
    }

    private void setListeners() {
        // A single watcher is shared by both fields and rechecks both on each change, so editing
        // either field can enable or disable the button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(phoneInput.getText().length() != 0 && passwordInput.getText().length() != 0) {
                    loginButton.setEnabled(true);
                }
                else {
                    loginButton.setEnabled(false);
                }
            }
        };
        // Starts disabled because the watcher only runs after a text change, and both fields start
        // empty.
        loginButton.setEnabled(false);
        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw field text; validation beyond non-empty is left to the presenter.
                presenter.login(phoneInput.getText().toString(), passwordInput.getText().toString());
            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnForgetPassword();
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Created only once; later calls keep the existing presenter.
        if(presenter == null) {
            presenter = new LoginPresenterImpl((DataManager)getApplicationContext(), this);
        }
    }

    @Override
    public void navigateToForgetPassword() {
        Intent intent = new Intent(this, ForgetPasswordStep1Activity.class);
        // The result comes back to onActivityResult, which finishes this screen on RESULT_OK.
        startActivityForResult(intent, LoginActivity.REQUEST_FORGET_PASSCODE_CODE);
    }

    @Override
    public void navigateToHome() {
        Log.d("Login Page", "goto home");
        // RESULT_OK tells the caller the login succeeded before this screen closes.
        setResult(RESULT_OK);
        finishThisView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning RESULT_OK (in practice the forgot-password flow) finishes login with
        // RESULT_OK, the same way navigateToHome does.
        if(resultCode == RESULT_OK) {
            Log.d("Login Page", "goto home 0");
            setResult(RESULT_OK);
            finishThisView();
        }
    }
}
