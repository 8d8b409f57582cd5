/*
 * Collects a new password twice for an account identified by the phone number and SMS code passed
 * in the start intent. Each action is forwarded to a ResetPasswordStep3Presenter. Edits in either
 * password field run the presenter's silent validation to enable or disable submit. Submit can
 * come from the button or from the keyboard action on the repeat field. When the presenter reports
 * success, this screen opens SignInActivity with the phone and new password. Back from the toolbar
 * or the system goes through the presenter and returns through dispatchBack.
 */
package com.milera.huawo.module.signin.passport.resetstep3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.signin.SignInActivity;

public class ResetPasswordStep3Activity extends BaseActivity implements ResetPasswordStep3View {

    /**
     * Phone and code travel under "extra.PHONE" and "extra.SMSCODE", which onCreate reads back
     * unchanged. A missing extra yields null, and validation then reports the phone or code as
     * missing.
     */
    public static Intent startIntent(Context context, String phone, String smscode) {
        Intent starter = new Intent(context, ResetPasswordStep3Activity.class);
        starter.putExtra("extra.PHONE", phone);
        starter.putExtra("extra.SMSCODE", smscode);
        return starter;
    }

    protected ToolbarAdapter mToolbarAdapter;
    private EditText mPassword;
    private EditText mPasswordRepeat;
    private TextView mSubmit;

    private String mPhone;
    private String mSmsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("extra.PHONE");
        mSmsCode = getIntent().getStringExtra("extra.SMSCODE");

        setContentView(R.layout.zcool_hw_module_sign_in_passport_resetpasswordstep3_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("重置密码");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPassword = ViewUtil.findViewByID(this, R.id.password);
        mPasswordRepeat = ViewUtil.findViewByID(this, R.id.password_repeat);

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // One watcher serves both fields, so typing in either re-checks the whole form and toggles
        // submit.
        mPassword.addTextChangedListener(mTextWatcher);
        mPasswordRepeat.addTextChangedListener(mTextWatcher);
        mPasswordRepeat.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a key event, only ACTION_UP submits, so a down/up pair submits once, and
                // both halves are consumed. With no key event the method returns false, leaving
                // the editor action to default handling.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSubmitClick();
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // The presenter is assigned last. Edits or clicks before this point reach null checks and
        // do nothing.
        mDefaultPresenter = addAutoCloseRef(new ResetPasswordStep3Presenter(this));
        mDefaultPresenter.postPrepare();
    }

    private ResetPasswordStep3Presenter mDefaultPresenter;

    /**
     * Returns false without acting.
     */
    @Override
    public boolean dispatchSignInSuccess() {
        return false;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public String getSmsCode() {
        return mSmsCode;
    }

    /**
     * This field is initialised when the activity is constructed, so it exists before onCreate
     * attaches it. It reads mDefaultPresenter at each edit rather than capturing it.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mDefaultPresenter != null) {
                mDefaultPresenter.onViewContentChanged();
            }
        }
    };

    @Override
    public void setSubmitEnable(boolean enable) {
        if (mSubmit != null) {
            mSubmit.setEnabled(enable);
        }
    }

    @Override
    public boolean dispatchBack() {
        // This calls super.onBackPressed directly because this class's onBackPressed forwards to
        // the presenter and would loop back into it.
        super.onBackPressed();
        return true;
    }

    @Override
    public String getPassword() {
        // Returns the current text of the field, and null only if the field was never found.
        return mPassword != null ? mPassword.getText().toString() : null;
    }

    @Override
    public String getPasswordRepeat() {
        return mPasswordRepeat != null ? mPasswordRepeat.getText().toString() : null;
    }

    @Override
    public boolean dispatchResetSuccess(String phone, String password) {
        // The phone becomes the sign-in username under "extra.USERNAME", and the new password goes
        // under "extra.PASSWORD". This activity starts SignInActivity but does not finish itself
        // here.
        Bundle autoSignIn = new Bundle();
        autoSignIn.putString("extra.USERNAME", phone);
        autoSignIn.putString("extra.PASSWORD", password);

        startActivity(SignInActivity.startIntent(this, autoSignIn));

        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
