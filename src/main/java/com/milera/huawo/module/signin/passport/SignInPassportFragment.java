/*
 * Username-and-password sign-in fragment that implements its presenter's view interface and
 * forwards every button tap to that presenter. Widgets are bound in onViewCreated, where the
 * presenter is created last and then prepared. onDestroyView clears all of these references, so
 * every getter, setter and click listener checks for null first. Third-party auth requests go to
 * the host activity only if it implements ThirdAuthActivity. Sign-in success, phone fixing and
 * password reset each start an activity.
 */
package com.milera.huawo.module.signin.passport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.passport.continuetohuawo.fixphone.HuawoPassportFixPhoneActivity;
import com.milera.huawo.module.signin.passport.resetstep1.ResetPasswordStep1Activity;

public class SignInPassportFragment extends BaseFragment implements SignInPassportView {

    /**
     * Sets an empty arguments Bundle, so no parameters are passed.
     */
    public static SignInPassportFragment newInstance() {
        Bundle args = new Bundle();

        SignInPassportFragment fragment = new SignInPassportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String TAG = "SignInPassportFragment";

    private TextView mUsername;
    private TextView mPassword;
    private View mSignIn;

    private SignInPassportPresenter mDefaultPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_sign_in_passport_fragment, container, false);
    }

    /**
     * Fills both fields and fires the sign-in button's click listener, so the sign-in takes the
     * same presenter path as a user tap. Does nothing before onViewCreated or after onDestroyView,
     * because the widgets are null then.
     */
    public void autoSignInWith(String username, String password) {
        if (mUsername == null || mPassword == null || mSignIn == null) {
            return;
        }

        mUsername.setText(username);
        mPassword.setText(password);

        mSignIn.performClick();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUsername = ViewUtil.findViewByID(view, R.id.username);
        mPassword = ViewUtil.findViewByID(view, R.id.password);
        mSignIn = ViewUtil.findViewByID(view, R.id.sign_in);
        // Until the presenter is assigned at the end of this method, taps are ignored by the null
        // check.
        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignInClick();
                }
            }
        });

        // The username, password, sign-in and forget-password views are used without null checks,
        // so the layout must contain them.
        View forgetPassword = ViewUtil.findViewByID(view, R.id.forget_password);
        forgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onForgetPasswordClick();
                }
            }
        });

        // The third-party login buttons are optional in the layout, so each one is null-checked
        // before a listener is attached.
        View weixinLogin = ViewUtil.findViewByID(view, R.id.weixin_login);
        if (weixinLogin != null) {
            weixinLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onWeixinLoginClick();
                    }
                }
            });
        }

        View qqLogin = ViewUtil.findViewByID(view, R.id.qq_login);
        if (qqLogin != null) {
            qqLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onQQLoginClick();
                    }
                }
            });
        }

        View weiboLogin = ViewUtil.findViewByID(view, R.id.sina_weibo_login);
        if (weiboLogin != null) {
            weiboLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onWeiboLoginClick();
                    }
                }
            });
        }

        // Created only after every listener is attached, registered through addAutoCloseRef, then
        // prepared.
        mDefaultPresenter = addAutoCloseRef(new SignInPassportPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Dropping the widget and presenter references means late callbacks see null and do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUsername = null;
        mPassword = null;
        mSignIn = null;
        mDefaultPresenter = null;
    }

    /**
     * Returns null once the view has been destroyed.
     */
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

    /**
     * Starts SignActivity from the fragment's context and reports the event as handled.
     */
    @Override
    public boolean dispatchSignInSuccess() {
        startActivity(SignActivity.startIntent(getContext()));
        return true;
    }

    /**
     * Forwards only to an available host activity that implements ThirdAuthActivity; otherwise it
     * logs an error. The other two auth requests below work the same way.
     */
    @Override
    public void requestWeixinAuth() {
        Activity activity = getActivity();
        if (AvailableUtil.isAvailable(activity)) {
            if (activity instanceof ThirdAuthActivity) {
                ((ThirdAuthActivity) activity).requestWeixinAuth();
            } else {
                CommonLog.e(TAG + " activity not impl ThirdAuthActivity " + activity);
            }
        }
    }

    @Override
    public void requestWeiboAuth() {
        Activity activity = getActivity();
        if (AvailableUtil.isAvailable(activity)) {
            if (activity instanceof ThirdAuthActivity) {
                ((ThirdAuthActivity) activity).requestWeiboAuth();
            } else {
                CommonLog.e(TAG + " activity not impl ThirdAuthActivity " + activity);
            }
        }
    }

    @Override
    public void requestQQAuth() {
        Activity activity = getActivity();
        if (AvailableUtil.isAvailable(activity)) {
            if (activity instanceof ThirdAuthActivity) {
                ((ThirdAuthActivity) activity).requestQQAuth();
            } else {
                CommonLog.e(TAG + " activity not impl ThirdAuthActivity " + activity);
            }
        }
    }

    /**
     * Hands the token to the phone-fixing activity and reports the event as handled.
     */
    @Override
    public boolean dispatchFixPhone(String token) {
        startActivity(HuawoPassportFixPhoneActivity.startIntent(getContext(), token));
        return true;
    }

    /**
     * Implemented by a host activity to receive the fragment's three third-party auth requests.
     */
    public interface ThirdAuthActivity {
        void requestWeixinAuth();

        void requestWeiboAuth();

        void requestQQAuth();
    }

    /**
     * Opens the first step of the password reset with the entered username.
     */
    @Override
    public void openResetView(String username) {
        startActivity(ResetPasswordStep1Activity.startIntent(getContext(), username));
    }
}
