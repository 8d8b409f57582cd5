/*
 * Shows the entry screen with sign-in, sign-up and protocol taps, each forwarded to a
 * SignPresenter that answers through the SignView methods below. Once prepared, the presenter also
 * checks the stored session and calls openMain when it is valid, so a signed-in user moves
 * straight past this screen. Each open method starts the matching activity, and openMain also
 * finishes this one.
 */
package com.milera.huawo.module.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.signin.SignInActivity;
import com.milera.huawo.module.signup.SignUpActivity;
import com.milera.huawo.module.webview.WebActivity;

public class SignActivity extends BaseActivity implements SignView {

    private static final String TAG = "SignActivity";

    /**
     * NEW_TASK lets a non-activity context launch this screen, and CLEAR_TOP removes activities
     * above an existing instance in the task, which is how SignInActivity comes back here after
     * signing in.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, SignActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private SignPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_sign_activity);

        View vSignIn = ViewUtil.findViewByID(this, R.id.sign_in);
        // The listeners read mDefaultPresenter only when tapped, which happens after onCreate has
        // assigned it below, so wiring them first causes no null read.
        vSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDefaultPresenter.onSignInClick();
            }
        });

        View vSignUp = ViewUtil.findViewByID(this, R.id.sign_up);
        vSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDefaultPresenter.onSignUpClick();
            }
        });

        View vProtocol = ViewUtil.findViewByID(this, R.id.protocol);
        vProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDefaultPresenter.onProtocolClick();
            }
        });

        mDefaultPresenter = addAutoCloseRef(new SignPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void openSignIn() {
        startActivity(SignInActivity.startIntent(this));
    }

    @Override
    public void openSignUp() {
        startActivity(SignUpActivity.startIntent(this));
    }

    @Override
    public void openProtocol() {
        String protocolContent = "http://m.app.example/uss.html";
        startActivity(WebActivity.startIntent(this, protocolContent, null, null));
    }

    @Override
    public void openMain() {
        startActivity(MainActivity.startIntent(this));
        // Finishing removes the sign screen, so going back from the main screen does not return to
        // it.
        finish();
    }

}
