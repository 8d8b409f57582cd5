/*
 * SMS-code sign-in screen: an activity that shows a phone and code form, optionally prefilled from
 * the phone in its start intent. It sends back, send-code, submit and text-change events to a
 * SignInHuawoWithSmscodePresenter. The presenter calls back through SignInHuawoWithSmscodeView to
 * read the fields, enable or relabel the send-code and submit buttons, and leave the screen. Back
 * presses from the toolbar and from the system both go to the presenter first; dispatchBack is the
 * path that runs the default back behavior.
 */
package com.milera.huawo.module.signin.huawowithsmscode;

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

import com.ixtenor.acommon.util.RegexUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.sign.SignActivity;

public class SignInHuawoWithSmscodeActivity extends BaseActivity implements SignInHuawoWithSmscodeView {

    /**
     * The phone travels under the "extra.PHONE" key that onCreate reads back; it may be null or
     * any text.
     */
    public static Intent startIntent(Context context, String phone) {
        Intent starter = new Intent(context, SignInHuawoWithSmscodeActivity.class);
        starter.putExtra("extra.PHONE", phone);

        return starter;
    }

    protected ToolbarAdapter mToolbarAdapter;

    private EditText mPhone;
    private EditText mSmsCode;
    private TextView mSendSmsCode;
    private TextView mSubmit;

    private SignInHuawoWithSmscodePresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("extra.PHONE");

        setContentView(R.layout.zcool_hw_module_sign_in_huawowithsmscode_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("验证码登录");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mPhone = ViewUtil.findViewByID(this, R.id.phone);
        // Only a value passing RegexUtil.isPhoneNumber is prefilled; a null or malformed extra
        // leaves the field as the layout defines it. setText runs before the text watcher is
        // attached, so it raises no content-change callback.
        if (RegexUtil.isPhoneNumber(phone)) {
            mPhone.setText(phone);
        }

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

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // Any edit in either field notifies the presenter. mTextWatcher is a field initializer, so
        // it already exists at this point.
        mPhone.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);

        mSmsCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // With a key event, both the down and up events are consumed but only the up
                // submits, so one key press submits once. An IME action without a key event
                // returns false and is left to default handling.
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

        // Created after all listeners are attached; events before this point find a null presenter
        // and are ignored.
        mDefaultPresenter = addAutoCloseRef(new SignInHuawoWithSmscodePresenter(this));
        mDefaultPresenter.postPrepare();
    }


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
    public String getPhone() {
        return mPhone != null ? mPhone.getText().toString() : null;
    }

    @Override
    public String getSmsCode() {
        return mSmsCode != null ? mSmsCode.getText().toString() : null;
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
        // Calls the superclass's onBackPressed directly, bypassing the override below that
        // forwards presses to the presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchSignInSuccess() {
        // Reports the success as handled after starting the sign-in screen.
        startActivity(SignActivity.startIntent(this));
        return true;
    }

    /**
     * The default back action is not run here; it happens only through dispatchBack. While the
     * presenter is null, a back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }
}
