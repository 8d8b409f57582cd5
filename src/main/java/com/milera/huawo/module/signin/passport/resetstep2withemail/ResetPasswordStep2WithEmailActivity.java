/*
 * Shows the email address passed in the start intent, with a submit button and a toolbar back
 * button, and hands every user action to a ResetPasswordStep2WithEmailPresenter. The presenter
 * calls back through the view interface to enable the button, read the address, open a web address
 * or perform the real back navigation. Toolbar back, system back and the submit button all reach
 * the presenter only once it has been assigned at the end of onCreate. Until then the null checks
 * in the listeners drop those clicks.
 */
package com.milera.huawo.module.signin.passport.resetstep2withemail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class ResetPasswordStep2WithEmailActivity extends BaseActivity implements ResetPasswordStep2WithEmailView {

    /**
     * The address is stored under "extra.EMAIL", the same key onCreate reads back. If the extra is
     * missing, getEmail returns null and the presenter's email check fails, so submit stays
     * disabled.
     */
    public static Intent startIntent(Context context, String email) {
        Intent starter = new Intent(context, ResetPasswordStep2WithEmailActivity.class);
        starter.putExtra("extra.EMAIL", email);
        return starter;
    }

    protected ToolbarAdapter mToolbarAdapter;
    private TextView mSubmit;

    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEmail = getIntent().getStringExtra("extra.EMAIL");

        setContentView(R.layout.zcool_hw_module_sign_in_passport_resetpasswordstep2withemail_activity);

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

        // The address is only displayed, in the view whose id is phone. Nothing here edits it, so
        // the presenter sets the button state once rather than on each keystroke.
        TextView emailView = ViewUtil.findViewByID(this, R.id.phone);
        emailView.setText(mEmail);

        mSubmit = ViewUtil.findViewByID(this, R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // The presenter is created after every field it reads through the view is set, and
        // postPrepare comes last.
        mDefaultPresenter = addAutoCloseRef(new ResetPasswordStep2WithEmailPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private ResetPasswordStep2WithEmailPresenter mDefaultPresenter;

    @Override
    public void setSubmitEnable(boolean enable) {
        if (mSubmit != null) {
            mSubmit.setEnabled(enable);
        }
    }

    @Override
    public boolean openView(String url) {
        return SystemUtil.openView(url);
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public boolean dispatchBack() {
        // This calls super.onBackPressed directly because this class's own onBackPressed forwards
        // to the presenter. Calling it here would send the presenter's dispatchBack straight back
        // into the presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // System back goes through the presenter, so it passes the same click-tag check as toolbar
        // back and submit.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
