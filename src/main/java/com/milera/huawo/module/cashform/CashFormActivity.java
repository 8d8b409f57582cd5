/*
 * Withdrawal request screen: it wires the amount field, payee account panel, edit link, submit
 * button and toolbar back button to a CashFormPresenter, and implements CashFormView so the
 * presenter can push data and navigation back. Clicks and the system back key only forward to the
 * presenter, which decides what happens. Amounts cross the view boundary as integer cents and are
 * shown as two-decimal text. Balance and account data are requested on every resume, so changes
 * made on the account edit screen show up on return.
 */
package com.milera.huawo.module.cashform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.cashaccountedit.CashAccountEditActivity;

import java.util.Locale;

public class CashFormActivity extends BaseActivity implements CashFormView {

    /**
     * Takes no extras; the screen gets all of its data through the presenter.
     */
    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, CashFormActivity.class);
        return starter;
    }

    private ToolbarAdapter mToolbarAdapter;
    private EditText mCashInput;
    private View mAccountInfoPan;
    private TextView mAccountUsername;
    private TextView mAccountId;
    private TextView mAccountEdit;
    private AlertDialog mLoadingDialog;

    /**
     * Created at the end of onCreate, after the listeners are set, so each listener checks it for
     * null before forwarding.
     */
    private CashFormPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_cashform_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("申请提现");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mCashInput = ViewUtil.findViewByID(this, R.id.cash_input_text);
        mAccountInfoPan = ViewUtil.findViewByID(this, R.id.account_info_pan);
        mAccountUsername = ViewUtil.findViewByID(this, R.id.account_username);
        mAccountId = ViewUtil.findViewByID(this, R.id.account_id);
        mAccountEdit = ViewUtil.findViewByID(this, R.id.account_edit);
        mAccountEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onAccountEditClick();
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

        mDefaultPresenter = addAutoCloseRef(new CashFormPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass handler directly: this class's onBackPressed forwards to the
        // presenter, which calls dispatchBack, so calling the overridden method here would loop.
        super.onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mDefaultPresenter != null) {
            // Runs on each resume, including the return from the account edit screen, so the payee
            // panel reflects edits made there.
            mDefaultPresenter.loadBalanceData();
        }
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void showCash(int cash) {
        if (mCashInput != null) {
            // Converts cents to units with two decimals in the US locale so the separator is
            // always a dot, e.g. 12345 becomes "123.45".
            mCashInput.setText(String.format(Locale.US, "%.2f", ((float) cash) / 100f));
        }
    }

    @Override
    public void openAccountEditView() {
        startActivity(CashAccountEditActivity.startIntent(this));
    }

    @Override
    public void showAccountInfo(String accountUsername, String accountId) {
        if (mAccountInfoPan != null) {
            mAccountInfoPan.setVisibility(View.VISIBLE);
            // The edit link text depends on whether an account is shown; hideAccountInfo sets the
            // other label.
            mAccountEdit.setText("更改收款人帐号");
            mAccountUsername.setText(accountUsername);
            mAccountId.setText(accountId);
        }
    }

    @Override
    public void hideAccountInfo() {
        if (mAccountInfoPan != null) {
            mAccountInfoPan.setVisibility(View.GONE);
            mAccountEdit.setText("添加收款人帐号");
        }
    }

    @Override
    public int getCashInput() {
        int cash = 0;
        if (mCashInput != null) {
            try {
                // Parses the trimmed text as units and rounds to cents, e.g. " 123.45 " gives
                // 12345, with rounding absorbing float error in the product. Empty or unparseable
                // text leaves 0, which the presenter rejects as invalid.
                cash = Math.round(Float.parseFloat(mCashInput.getText().toString().trim()) * 100f);
            } catch (Throwable e) {
                // ignore
            }
        }
        return cash;
    }

    @Override
    public void showLoadingDialog(String message) {
        // Dismisses any current dialog first so the single field always refers to the one showing;
        // the dialog is not cancelable, so it stays up until hideLoadingDialog.
        hideLoadingDialog();
        mLoadingDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    @Override
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void finishView() {
        finish();
    }
}
