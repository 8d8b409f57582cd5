/*
 * Screen for editing the payee name and Alipay account. It forwards every tap and back press to a
 * CashAccountEditPresenter, and it carries out whatever that presenter asks through the
 * CashAccountEditView methods. On creation it binds the two text fields, wires the listeners,
 * creates the presenter and asks it to load the stored account, which comes back through
 * showAccountInfo. Tapping a field opens SingleTextPickerActivity prefilled with the current
 * value, and the edited text returns through onActivityResult under one of two request codes. On
 * submit the presenter reads the fields, shows and hides the blocking dialog and finally closes
 * the screen.
 */
package com.milera.huawo.module.cashaccountedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

public class CashAccountEditActivity extends BaseActivity implements CashAccountEditView {

    /**
     * Assigned only at the end of onCreate, so each listener and onBackPressed check it for null
     * before forwarding.
     */
    private CashAccountEditPresenter mDefaultPresenter;

    /**
     * Holds the one dialog currently shown, or null; showLoadingDialog replaces it and
     * hideLoadingDialog clears it.
     */
    private AlertDialog mLoadingDialog;
    private TextView mAccountUsername;
    private TextView mAccountId;

    private ToolbarAdapter mToolbarAdapter;

    /**
     * Request codes that tell onActivityResult which field a picker result belongs to.
     */
    private static final int REQUEST_CODE_USERNAME = 1;
    private static final int REQUEST_CODE_ACCOUNT_ID = 2;

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, CashAccountEditActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_cashaccountedit_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("编辑收款人帐号");
        // The toolbar back arrow takes the same presenter path as the hardware back key, so both
        // end in dispatchBack.
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mAccountUsername = ViewUtil.findViewByID(this, R.id.account_username);
        mAccountId = ViewUtil.findViewByID(this, R.id.account_id);

        mAccountUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAccountUsernameClick();
                }
            }
        });

        mAccountId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAccountIdClick();
                }
            }
        });

        View submit = ViewUtil.findViewByID(this, R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        // The presenter is built after all listeners are set and prepared with postPrepare before
        // the account load is requested; the loaded payee and account later reach the fields
        // through showAccountInfo.
        mDefaultPresenter = addAutoCloseRef(new CashAccountEditPresenter(this));
        mDefaultPresenter.postPrepare();

        mDefaultPresenter.loadBalanceData();
    }

    @Override
    public void startAccountUsernameEdit(String accountUsername) {
        // The current name, which is null when no Alipay account is stored, goes in as the
        // prefilled value next to the fixed Chinese strings; the edited text comes back under
        // REQUEST_CODE_USERNAME.
        startActivityForResult(SingleTextPickerActivity.startIntent(
                this,
                "添加收款人姓名",
                "确定",
                "收款人姓名",
                accountUsername,
                "输入收款人姓名"
        ), REQUEST_CODE_USERNAME);
    }

    @Override
    public void startAccountIdEdit(String accountId) {
        startActivityForResult(SingleTextPickerActivity.startIntent(
                this,
                "添加支付宝收款帐号",
                "确定",
                "支付宝帐号",
                accountId,
                "输入支付宝帐号"
        ), REQUEST_CODE_ACCOUNT_ID);
    }

    @Override
    public String getAccountUsernameInput() {
        // Returns the raw, untrimmed field text; the presenter trims it and treats null or blank
        // as missing.
        return mAccountUsername != null ? mAccountUsername.getText().toString() : null;
    }

    @Override
    public String getAccountIdInput() {
        return mAccountId != null ? mAccountId.getText().toString() : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each picker returns its text under the "extra.CONTENT" key. Any result other than
        // RESULT_OK, such as a cancelled picker, leaves the field unchanged, and other request
        // codes go to the superclass.
        if (requestCode == REQUEST_CODE_USERNAME) {
            if (resultCode == Activity.RESULT_OK) {
                if (mAccountUsername != null) {
                    mAccountUsername.setText(data.getStringExtra("extra.CONTENT"));
                }
            }
        } else if (requestCode == REQUEST_CODE_ACCOUNT_ID) {
            if (resultCode == Activity.RESULT_OK) {
                if (mAccountId != null) {
                    mAccountId.setText(data.getStringExtra("extra.CONTENT"));
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Performs the real back navigation by calling super.onBackPressed rather than this class's
     * override. That override sends the press to the presenter, which calls dispatchBack again, so
     * calling it here would loop without end.
     */
    @Override
    public boolean dispatchBack() {
        /**
         * 不触发
         *
         * @see #onBackPressed()
         */
        super.onBackPressed();
        return true;
    }

    /**
     * Back presses go to the presenter first, which decides whether to call dispatchBack; while
     * the presenter is null the press is ignored.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void showAccountInfo(String accountUsername, String accountId) {
        // Called after the saved account loads and overwrites whatever the fields currently hold.
        if (mAccountUsername != null) {
            mAccountUsername.setText(accountUsername);
            mAccountId.setText(accountId);
        }
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void showLoadingDialog(String message) {
        // Dismisses any previous dialog first so only one is referenced at a time; the new one
        // cannot be cancelled, so it stays until hideLoadingDialog runs.
        hideLoadingDialog();
        mLoadingDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    @Override
    public void hideLoadingDialog() {
        // Does nothing when no dialog is shown, so the presenter can call it from both its success
        // and error paths.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }
}
