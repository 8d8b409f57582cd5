/*
 * Runs the first reset-password screen, where the user enters a phone number or an email address.
 * onCreate inflates the layout, sets up the toolbar and prefills a valid username from the
 * starting Intent. It then wires the back button, the submit button and text changes to
 * ResetPasswordStep1Presenter. The presenter uses the View methods to decide when submit is
 * enabled and which next screen opens: a phone number opens ResetPasswordStep2Activity and an
 * email opens ResetPasswordStep2WithEmailActivity. Back presses also go through the presenter
 * before the activity closes.
 */
package com.milera.huawo.module.signin.passport.resetstep1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.RegexUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.signin.passport.resetstep2.ResetPasswordStep2Activity;
import com.milera.huawo.module.signin.passport.resetstep2withemail.ResetPasswordStep2WithEmailActivity;

/**
 * 输入账号页面
 */
public class ResetPasswordStep1Activity extends BaseActivity implements ResetPasswordStep1View {

    public static Intent startIntent(Context context, String username) {
        Intent data = new Intent(context, ResetPasswordStep1Activity.class);
        data.putExtra("extra.USERNAME", username);
        return data;
    }

    private ResetPasswordStep1Presenter mDefaultPresenter;

    private EditText mUsername;

    private TextView mSubmit;

    protected ToolbarAdapter mToolbarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String username = getIntent().getStringExtra("extra.USERNAME");

        setContentView(R.layout.zcool_hw_module_sign_in_passport_resetpasswordstep1_activity);

        // init toolbar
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

        mUsername = ViewUtil.findViewByID(this, R.id.username);
        // 默认带入有效的用户名
        if (RegexUtil.isPhoneNumber(username)) {
            mUsername.setText(username);
        } else if (RegexUtil.isEmail(username)) {
            mUsername.setText(username);
        }

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // The watcher is attached after setText, so prefilling fires no change event; the
        // presenter's onPrepared sets the first submit state instead.
        mUsername.addTextChangedListener(mTextWatcher);

        // Created last, after every view exists, because its callbacks read the username and
        // toggle submit; the listeners null-check it for any event that arrives before this line.
        mDefaultPresenter = addAutoCloseRef(new ResetPasswordStep1Presenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Each edit re-runs validation in the presenter, so submit stays enabled only while the text
     * is a phone number or an email.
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
    public String getUsername() {
        // Returns null before the field is bound; the presenter's validate treats that as empty
        // input.
        return mUsername != null ? mUsername.getText().toString() : null;
    }

    @Override
    public void setSubmitEnable(boolean enable) {
        if (mSubmit != null) {
            mSubmit.setEnabled(enable);
        }
    }

    @Override
    public void openNextWithPhone(String phone) {
        startActivity(ResetPasswordStep2Activity.startIntent(this, phone));
    }

    @Override
    public void openNextWithEmail(String email) {
        startActivity(ResetPasswordStep2WithEmailActivity.startIntent(this, email));
    }

    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same presenter path as the toolbar back button, so both go
        // through the click event tag check.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }
}
