/*
 * Second step of a password reset: the screen shows the phone number passed in its intent, takes
 * an SMS code, and hands every click, text edit and back press to a ResetPasswordStep2Presenter.
 * The presenter drives the screen back through the ResetPasswordStep2View methods, enabling
 * buttons, relabelling the send-code button and choosing navigation. When the code is accepted,
 * dispatchValidateSuccess opens step 3 with the phone and code. The presenter is created last in
 * onCreate, and every listener null-checks it, so events fired during setup are dropped.
 */
package com.milera.huawo.module.signin.passport.resetstep2;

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
import com.milera.huawo.module.signin.passport.resetstep3.ResetPasswordStep3Activity;

public class ResetPasswordStep2Activity extends BaseActivity implements ResetPasswordStep2View {

    /**
     * Stores the phone under "extra.PHONE", the same key onCreate reads back, so the two strings
     * must stay identical.
     */
    public static Intent startIntent(Context context, String phone) {
        Intent starter = new Intent(context, ResetPasswordStep2Activity.class);
        starter.putExtra("extra.PHONE", phone);
        return starter;
    }

    protected ToolbarAdapter mToolbarAdapter;
    private TextView mPhone;
    private EditText mSmsCode;
    private TextView mSendSmsCode;
    private TextView mSubmit;

    private ResetPasswordStep2Presenter mDefaultPresenter;

    /**
     * One watcher is shared by the phone and code fields, so any edit in either makes the
     * presenter recompute which buttons are enabled.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = getIntent().getStringExtra("extra.PHONE");

        setContentView(R.layout.zcool_hw_module_sign_in_passport_resetpasswordstep2_activity);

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

        mPhone = ViewUtil.findViewByID(this, R.id.phone);
        // The phone is copied into the field only if it passes the regex; otherwise the field
        // keeps its layout content.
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

        mPhone.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);
        // The code field's editor action is consumed only when a KeyEvent comes with it, and
        // submit fires only on ACTION_UP, so one key press submits once; actions without an event
        // return false and get the default handling.
        mSmsCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            if (mDefaultPresenter != null) {
                                mDefaultPresenter.onSubmitClick();
                            }
                            break;
                    }
                    return true;
                }
                return false;
            }
        });

        // Built after all views and listeners are wired, so the presenter's first view reads find
        // bound widgets.
        mDefaultPresenter = addAutoCloseRef(new ResetPasswordStep2Presenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public String getPhone() {
        // Returns null only before the views are bound; after that it is the field text, possibly
        // empty.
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
        // Calls super.onBackPressed directly because this class's own onBackPressed routes back to
        // the presenter, which calls dispatchBack again and would loop.
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchValidateSuccess(String phone, String smsCode) {
        startActivity(ResetPasswordStep3Activity.startIntent(this, phone, smsCode));
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
