/*
 * Password sign-in screen: a fragment that inflates the username and password form, sends sign-in
 * and forgot-password clicks to a SignInHuawoPresenter, and answers the presenter's
 * SignInHuawoView calls. It answers them by reading the fields, toggling the sign-in button and
 * starting the next activity. The presenter is created at the end of onViewCreated and cleared in
 * onDestroyView along with the views. So every click handler, getter and setter checks for null,
 * and does nothing or returns null once the view is gone.
 */
package com.milera.huawo.module.signin.huawo;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.huawowithsmscode.SignInHuawoWithSmscodeActivity;

public class SignInHuawoFragment extends BaseFragment implements SignInHuawoView {

    /**
     * Passes an empty arguments Bundle; nothing in this class reads arguments back.
     */
    public static SignInHuawoFragment newInstance() {
        Bundle args = new Bundle();

        SignInHuawoFragment fragment = new SignInHuawoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SignInHuawoFragment() {
        super();
    }

    private TextView mUsername;
    private TextView mPassword;
    private View mSignIn;

    private SignInHuawoPresenter mDefaultPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_sign_in_huawo_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUsername = ViewUtil.findViewByID(view, R.id.username);
        mPassword = ViewUtil.findViewByID(view, R.id.password);

        mSignIn = ViewUtil.findViewByID(view, R.id.sign_in);
        // Clicks that arrive before the presenter is assigned below, or after onDestroyView, are
        // dropped by the null check.
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignInClick();
                }
            }
        });

        View forgetPassword = ViewUtil.findViewByID(view, R.id.forget_password);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onForgetPasswordClick();
                }
            }
        });

        // Built only after every view field is assigned, so the view methods the presenter calls
        // find them set.
        mDefaultPresenter = addAutoCloseRef(new SignInHuawoPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Once these are cleared, getUsername and getPassword return null and setSubmitEnable does
        // nothing. The presenter's validation treats a null value as empty.
        mUsername = null;
        mPassword = null;
        mSignIn = null;
        mDefaultPresenter = null;
    }

    @Override
    public String getUsername() {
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
        // Always reports the success as handled; the presenter does not use the return value.
        startActivity(SignActivity.startIntent(getContext()));
        return true;
    }

    @Override
    public void openSignInWithSmsCode(String phone) {
        // The phone is the raw username text and may be empty or not a phone number; the SMS
        // screen prefills it only when it matches.
        startActivity(SignInHuawoWithSmscodeActivity.startIntent(getContext(), phone));
    }
}
