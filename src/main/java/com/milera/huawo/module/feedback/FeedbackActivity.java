/*
 * Shows a feedback form made of a tappable type label and a content box. Every user action goes to
 * FeedbackPresenter instead of being handled here: the toolbar back button, the toolbar send
 * button, taps on the type label and the system back key. The presenter calls back through
 * FeedbackView to open the type picker, show or hide the blocking progress dialog, read the two
 * fields, go back or close the screen. The presenter is created last in onCreate, after the views
 * are found, so each listener checks it for null first.
 */
package com.milera.huawo.module.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.baoyz.actionsheet.ActionSheet;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class FeedbackActivity extends BaseActivity implements FeedbackView {

    /**
     * The picked entry's text is written into the type label, and getFeedbackType returns that
     * text, so these exact strings are the type values submitted with the feedback.
     */
    private static final String[] TYPES = new String[]{"建议", "产品 Bug", "求助"};

    private ToolbarAdapter mToolbarAdapter;
    private FeedbackPresenter mDefaultPresenter;
    /**
     * At most one progress dialog is held at a time: showLoadingDialog replaces it and
     * hideLoadingDialog dismisses it and clears it to null.
     */
    private AlertDialog mLoadingDialog;

    private TextView mTypeText;
    private EditText mContentInput;

    /**
     * The screen needs no extras, so the intent only names the activity.
     */
    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, FeedbackActivity.class);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_feedback_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("意见反馈");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is assigned only at the end of onCreate, so until then this click
                // does nothing.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        mToolbarAdapter.setMore("发送");
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        mTypeText = ViewUtil.findViewByID(this, R.id.type_text);
        mContentInput = ViewUtil.findViewByID(this, R.id.content_input);

        mTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onTypeTextClick();
                }
            }
        });

        // Created after both views are bound, so the FeedbackView getters the presenter calls see
        // non-null fields.
        mDefaultPresenter = addAutoCloseRef(new FeedbackPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void showTypeSelector() {
        // The action sheet is a fragment shown through the support fragment manager, so it is not
        // opened while the activity reports itself paused.
        if (!isPaused()) {
            ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles(TYPES)
                    .setCancelableOnTouchOutside(true)
                    .setListener(new ActionSheet.ActionSheetListener() {
                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            if (mTypeText != null) {
                                // index counts only the non-cancel buttons, in TYPES order; for
                                // example, index 1 puts the second label into the type text.
                                String type = TYPES[index];
                                mTypeText.setText(type);
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void closeSelf() {
        finish();
    }

    @Override
    public void showLoadingDialog(String message) {
        // Any earlier dialog is dismissed first, so repeated calls leave only the newest dialog on
        // screen.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }

        // Not cancelable, so the back key cannot dismiss it; it stays until hideLoadingDialog or
        // another showLoadingDialog dismisses it.
        mLoadingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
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
    public String getFeedbackType() {
        // Returns whatever the label shows; the presenter's validation rejects an empty value as
        // "no type chosen".
        return mTypeText != null ? mTypeText.getText().toString() : null;
    }

    @Override
    public String getContentInput() {
        return mContentInput != null ? mContentInput.getText().toString() : null;
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass back handling directly, because calling the overridden
        // onBackPressed here would route straight back into the presenter.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back key only asks the presenter, which decides whether dispatchBack runs;
        // before the presenter exists, back does nothing.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }
}
