/*
 * Registration screen that collects phone, username, password and SMS code, plus an optional
 * agreement checkbox and two agreement links, and forwards each user action to the presenter.
 * Every text edit in the four fields and every checkbox toggle calls onViewContentChanged, and the
 * presenter answers through the setters for the submit and send-code buttons. Back from the
 * toolbar or the system goes to the presenter, which returns through dispatchBack. Success and
 * phone fixes are handled by dispatch methods that open other screens. The presenter comes from
 * the overridable createSignUpPresenter.
 */
package com.milera.huawo.module.signup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.passport.continuetohuawo.fixphone.HuawoPassportFixPhoneActivity;
import com.milera.huawo.module.webview.WebActivity;

public class SignUpActivity extends BaseActivity implements SignUpView {

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, SignUpActivity.class);
        return intent;
    }

    /**
     * Protected so subclasses can adjust the toolbar after onCreate.
     */
    protected ToolbarAdapter mToolbarAdapter;

    private SignUpPresenter mDefaultPresenter;

    private EditText mPhone;
    private EditText mUsername;
    private EditText mPassword;
    private EditText mSmsCode;
    private TextView mSendSmsCode;
    private CheckBox mCopyright;
    private TextView mCopyrightText1;
    private TextView mCopyrightText2;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zcool_hw_module_sign_up_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("注册帐号");
        // The toolbar back arrow goes to the presenter instead of finishing directly, the same
        // path as the system back key.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPhone = ViewUtil.findViewByID(this, R.id.phone);
        mUsername = ViewUtil.findViewByID(this, R.id.username);
        mPassword = ViewUtil.findViewByID(this, R.id.password);
        mSmsCode = ViewUtil.findViewByID(this, R.id.sms_code);
        mSendSmsCode = ViewUtil.findViewByID(this, R.id.send_sms_code);
        mSendSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSendSmsCodeClick();
                }
            }
        });
        mCopyright = ViewUtil.findViewByID(this, R.id.copyright);
        mCopyrightText1 = ViewUtil.findViewByID(this, R.id.copyright_text1);
        mCopyrightText2 = ViewUtil.findViewByID(this, R.id.copyright_text2);
        if (mCopyrightText1 != null) {
            mCopyrightText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onCopyrightText1Click();
                    }
                }
            });
        }
        if (mCopyrightText2 != null) {
            mCopyrightText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onCopyrightText2Click();
                    }
                }
            });
        }
        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSignUpClick();
                }
            }
        });

        // One shared watcher serves all four fields; it is a field initializer, so it is already
        // set when onCreate runs even though it is declared further down.
        mPhone.addTextChangedListener(mTextWatcher);
        mUsername.addTextChangedListener(mTextWatcher);
        mPassword.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);

        if (mCopyright != null) {
            // Toggling the agreement counts as a form change, so the presenter is told the same
            // way as for text edits.
            mCopyright.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onViewContentChanged();
                    }
                }
            });
        }

        // With a KeyEvent, only ACTION_UP submits, and both down and up are consumed. A hardware
        // Enter therefore gives one sign-up call, not two. A null event is not consumed and does
        // nothing here.
        mSmsCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSignUpClick();
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        // Built last; until then the listeners above see a null presenter and ignore input.
        mDefaultPresenter = addAutoCloseRef(createSignUpPresenter());
        mDefaultPresenter.postPrepare();
    }

    /**
     * Override to supply a different SignUpPresenter; onCreate prepares and registers whatever
     * this returns.
     */
    protected SignUpPresenter createSignUpPresenter() {
        return new SignUpPresenter<>(this);
    }

    @Override
    public String getPhone() {
        return mPhone != null ? mPhone.getText().toString() : null;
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
    public String getSmsCode() {
        return mSmsCode != null ? mSmsCode.getText().toString() : null;
    }

    @Override
    public boolean isCopyrightChecked() {
        // A layout without the checkbox reads as unchecked.
        return mCopyright != null ? mCopyright.isChecked() : false;
    }

    @Override
    public void openWeb(String url) {
        // Only the URL is given; the other two arguments are passed as null.
        Intent intent = WebActivity.startIntent(this, url, null, null);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void setSubmitEnable(boolean enable) {
        if (mSubmit != null) {
            mSubmit.setEnabled(enable);
        }
    }

    @Override
    public void setSendSmsCodeEnable(boolean enable) {
        if (mSendSmsCode != null) {
            mSendSmsCode.setEnabled(enable);
        }
    }

    @Override
    public void setSendSmsCodeText(String text) {
        if (mSendSmsCode != null) {
            mSendSmsCode.setText(text);
        }
    }

    @Override
    public boolean dispatchBack() {
        // Runs the platform back handling the presenter asked for and reports it as done.
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchFixPhone(String token) {
        Intent intent = HuawoPassportFixPhoneActivity.startIntent(this, token);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean dispatchSignInSuccess() {
        startActivity(SignActivity.startIntent(this));
        return true;
    }

    /**
     * Only afterTextChanged reports, once per edit after the new text is in place.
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
}
