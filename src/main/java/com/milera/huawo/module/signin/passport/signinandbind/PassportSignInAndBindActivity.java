/*
 * Shows a username and password form that signs in to a passport account and binds it to a
 * third-party identity, whose uid and platform arrive as intent extras. onCreate caches those
 * extras, binds the views, wires the sign-in button to the presenter, and then creates the
 * presenter and calls postPrepare. The presenter pulls the field and third-party values back
 * through the getters and moves on through the two dispatch methods. Each dispatch method opens
 * another screen and returns true without finishing this one.
 */
package com.milera.huawo.module.signin.passport.signinandbind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.passport.continuetohuawo.fixphone.HuawoPassportFixPhoneActivity;

/**
 * 登录华窝并绑定
 */
public class PassportSignInAndBindActivity extends BaseActivity implements PassportSignInAndBindView {

    private static final String TAG = "PassportSignInAndBindActivity";

    private static final String EXTRA_THIRD_UID = "extra.THIRD_UID";
    private static final String EXTRA_THIRD_PLATFORM = "extra.THIRD_PLATFORM";

    /**
     * Builds the launch intent; onCreate reads both extras back, and a missing extra makes the
     * matching getter return null.
     */
    public static Intent startIntent(Context context, String thirdUid, String thirdPlatform) {
        Intent intent = new Intent(context, PassportSignInAndBindActivity.class);
        intent.putExtra(EXTRA_THIRD_UID, thirdUid);
        intent.putExtra(EXTRA_THIRD_PLATFORM, thirdPlatform);
        return intent;
    }

    private PassportSignInAndBindPresenter mDefaultPresenter;

    private String mThirdUid;
    private String mThirdPlatform;

    private TextView mUsername;
    private TextView mPassword;
    private View mSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once and cached, so every sign-in attempt sends the same uid and platform for the
        // life of this activity.
        mThirdUid = getIntent().getStringExtra(EXTRA_THIRD_UID);
        mThirdPlatform = getIntent().getStringExtra(EXTRA_THIRD_PLATFORM);

        setContentView(R.layout.zcool_hw_module_sign_in_passport_sign_in_and_bind_activity);

        mUsername = ViewUtil.findViewByID(this, R.id.username);
        mPassword = ViewUtil.findViewByID(this, R.id.password);
        mSignIn = ViewUtil.findViewByID(this, R.id.sign_in);
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set before the presenter field is assigned below, so a null
                // presenter means the click is dropped.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignInClick();
                }
            }
        });

        // Created last, after every view the presenter reads through the getters has been looked
        // up.
        mDefaultPresenter = addAutoCloseRef(new PassportSignInAndBindPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public String getUsername() {
        // A field missing from the layout yields null rather than empty text; the presenter's
        // TextUtils.isEmpty check rejects both alike.
        return mUsername != null ? mUsername.getText().toString() : null;
    }

    @Override
    public String getPassword() {
        return mPassword != null ? mPassword.getText().toString() : null;
    }

    @Override
    public void setSubmitEnable(boolean enable) {
        if (mSignIn != null) {
            mSignIn.setEnabled(enable);
        }
    }

    @Override
    public boolean dispatchSignInSuccess() {
        // Only opens SignActivity and reports the navigation as handled.
        startActivity(SignActivity.startIntent(this));
        return true;
    }

    @Override
    public boolean dispatchFixPhone(String token) {
        // The token comes from the passport login and is handed unchanged to the phone-fix screen.
        Intent intent = HuawoPassportFixPhoneActivity.startIntent(this, token);
        startActivity(intent);
        return true;
    }

    @Override
    public String getThirdUid() {
        return mThirdUid;
    }

    @Override
    public String getThirdPlatform() {
        return mThirdPlatform;
    }
}
