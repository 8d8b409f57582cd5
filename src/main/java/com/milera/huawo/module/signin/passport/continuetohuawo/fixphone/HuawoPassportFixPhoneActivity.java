/*
 * Hosts a sign-in screen that pairs a token from the start intent with a phone number and an SMS
 * code. The activity only wires widgets. Each click, editor action, text edit and back press goes
 * to the presenter, which calls back through the view interface to read the fields, enable the
 * buttons, relabel the send button and navigate. The presenter is created last in onCreate, after
 * every listener is attached, so each listener checks it for null first.
 */
package com.milera.huawo.module.signin.passport.continuetohuawo.fixphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.sign.SignActivity;

public class HuawoPassportFixPhoneActivity extends BaseActivity implements HuawoPassportFixPhoneView {

    private HuawoPassportFixPhonePresenter mDefaultPresenter;

    private String mToken;

    private ToolbarAdapter mToolbarAdapter;

    private TextView mPhone;
    private TextView mSmsCode;
    private TextView mSendSmsCode;
    private View mSubmit;

    /**
     * Stores the token under the same extra key that onCreate reads, so the two strings must stay
     * equal.
     */
    public static Intent startIntent(Context context, String token) {
        Intent starter = new Intent(context, HuawoPassportFixPhoneActivity.class);
        starter.putExtra("extra.TOKEN", token);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the activity was started without that extra; getToken hands it to the presenter
        // unchanged.
        mToken = getIntent().getStringExtra("extra.TOKEN");
        setContentView(R.layout.zcool_hw_module_sign_in_passport_continuetohuawo_fixphone_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("绑定手机号");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mDefaultPresenter is assigned only at the end of onCreate, so events that arrive
                // before then are ignored.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        mPhone = ViewUtil.findViewByID(this, R.id.phone);
        mSmsCode = ViewUtil.findViewByID(this, R.id.sms_code);
        mSendSmsCode = ViewUtil.findViewByID(this, R.id.send_sms_code);
        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSendSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSendSmsCodeClick();
                }
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });
        // One watcher serves both fields, so an edit to either one makes the presenter re-check
        // both buttons.
        mPhone.addTextChangedListener(mTextWatcher);
        mSmsCode.addTextChangedListener(mTextWatcher);

        mSmsCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a key event with ACTION_UP submits, so a single key press submits once. A
                // null event, which some keyboards send for an IME action, returns false so the
                // default editor handling still runs.
                if (event != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSubmitClick();
                        }
                    }
                }
                return event != null;
            }
        });

        // Built after every view is looked up, so the presenter's first calls back into the view
        // find them set.
        mDefaultPresenter = addAutoCloseRef(new HuawoPassportFixPhonePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public String getToken() {
        return mToken;
    }

    @Override
    public String getPhone() {
        // The field is null only before onCreate has looked it up.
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

    /**
     * Back does not finish here. The presenter decides, and it finishes through dispatchBack.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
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
        // Calls super rather than onBackPressed, because the override above would send the press
        // back to the presenter in a loop.
        super.onBackPressed();
        return true;
    }

    @Override
    public boolean dispatchSignInSuccess() {
        // Opens SignActivity and leaves this activity running.
        startActivity(SignActivity.startIntent(HuawoPassportFixPhoneActivity.this));
        return true;
    }

    /**
     * Field initialisers run before onCreate, so the watcher exists when onCreate attaches it.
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
            // Only afterTextChanged acts, once per edit, after the text has been updated.
            if (mDefaultPresenter != null) {
                mDefaultPresenter.onViewContentChanged();
            }
        }
    };
}
