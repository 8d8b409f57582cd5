/*
 * Shows one text field with a toolbar title and a submit action, reads its settings from the
 * launching Intent, and hands submit and back events to SimpleTextPickerPresenter. The presenter
 * calls back into this activity through SimpleTextPickerView for the input text, the length
 * limits, the real back step and the final result. onCreate must read the extras and adjust the
 * limits before the views are set up, because the length filter and the remaining-count tip are
 * only installed when the cap is positive. A passing submit ends the activity with RESULT_OK and
 * the text under extra.CONTENT.
 */
package com.milera.huawo.module.simpletextpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

/**
 * 通用的带 1 个输入框的输入文字页面
 * <p/>
 * 最大长度限制: 通过 InputFilter 设置 maxLength 限制
 * <p/>
 * 返回结果: extra.CONTENT -> String
 */
public class SimpleTextPickerActivity extends BaseActivity implements SimpleTextPickerView {

    private String mPickerTitleText;
    private String mPickerSubmitText;
    private String mPickerInputText;
    private String mPickerInputHint;
    /**
     * Maximum input length. A value of 0, which is also the default when the extra is missing,
     * turns off the filter, the tip and the presenter's upper check.
     */
    private int mMaxLength;
    /**
     * Minimum input length. A value of 0 means no lower bound, and a value of 1 gets its own
     * empty-input message in the presenter.
     */
    private int mMinLength;

    private ToolbarAdapter mToolbarAdapter;
    private EditText mEditText;
    private TextView mRemainWordTip;

    /**
     * Assigned last in onCreate, so the toolbar and back handlers check it for null before use.
     */
    private SimpleTextPickerPresenter mDefaultPresenter;

    /**
     * @param pickerTitleText  页面名称
     * @param pickerSubmitText 提交按钮的文案
     * @param pickerInputHint  输入框提示的文字
     * @param pickerInputText  输入框默认的内容
     * @param maxLength        最多可以输入的文字数量，如果设置为 0 代表不限制 (最大 Integer.MAX_VALUE)
     * @param minLength        最少需要输入的文字数量(通常为大于 0 时生效)
     */
    public static Intent startIntent(Context context, String pickerTitleText, String pickerSubmitText, String pickerInputHint, String pickerInputText, int maxLength, int minLength) {
        // Only builds the Intent; the caller starts it. The keys must match the ones read in
        // onCreate.
        Intent intent = new Intent(context, SimpleTextPickerActivity.class);
        intent.putExtra("extras.PICKER_TITLE_TEXT", pickerTitleText);
        intent.putExtra("extras.PICKER_SUBMIT_TEXT", pickerSubmitText);
        intent.putExtra("extras.PICKER_HINT", pickerInputHint);
        intent.putExtra("extras.PICKER_INPUT_TEXT", pickerInputText);
        intent.putExtra("extras.MAX_LENGTH", maxLength);
        intent.putExtra("extras.MIN_LENGTH", minLength);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPickerTitleText = getIntent().getStringExtra("extras.PICKER_TITLE_TEXT");
        mPickerSubmitText = getIntent().getStringExtra("extras.PICKER_SUBMIT_TEXT");
        mPickerInputHint = getIntent().getStringExtra("extras.PICKER_HINT");
        mPickerInputText = getIntent().getStringExtra("extras.PICKER_INPUT_TEXT");
        mMaxLength = getIntent().getIntExtra("extras.MAX_LENGTH", 0);
        mMinLength = getIntent().getIntExtra("extras.MIN_LENGTH", 0);
        // A positive max is raised to min; a cap of 0 ("no limit") stays unlimited whatever min
        // is.
        if (mMaxLength > 0 && mMaxLength < mMinLength) {
            mMaxLength = mMinLength;
        }

        setContentView(R.layout.zcool_hw_module_simpletextpicker_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));

        mToolbarAdapter.setTitle(mPickerTitleText);
        mToolbarAdapter.setMore(mPickerSubmitText);
        mToolbarAdapter.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mEditText = (EditText) ViewUtil.findViewByID(this, R.id.edit);
        mRemainWordTip = (TextView) ViewUtil.findViewByID(this, R.id.remain_word_tip);

        // Example: with max 20 the field refuses a 21st character and the tip counts down from 20.
        // With max 0 the field has no bound and the tip is hidden.
        if (mMaxLength > 0) {
            mRemainWordTip.setVisibility(View.VISIBLE);
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, including the setText below, because the watcher is
                    // registered before that call.
                    updateRemainWordTip();
                }
            });
        } else {
            mRemainWordTip.setVisibility(View.GONE);
        }

        // Runs after the filter and the watcher are installed. A preset text longer than max is
        // cut by LengthFilter, and the tip gets its first count.
        mEditText.setText(mPickerInputText);
        mEditText.setHint(mPickerInputHint);

        mDefaultPresenter = addAutoCloseRef(new SimpleTextPickerPresenter(this));
        mDefaultPresenter.postPrepare();

    }

    private void updateRemainWordTip() {
        if (mEditText != null && mRemainWordTip != null) {
            int inputTextLength = mEditText.getText().length();
            int maxLength = getMaxInputTextLength();
            // Example: max 10 with 3 characters typed gives 7. This is only reached when max is
            // positive, since the watcher is only added then.
            int remainWordLength = maxLength - inputTextLength;
            mRemainWordTip.setText("还可以输入 " + remainWordLength + " 字符");
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the presenter instead of finishing here; the presenter calls
        // dispatchBack when it accepts the event.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public boolean dispatchBack() {
        // Calls the base back handling directly and skips the override above, which would
        // otherwise hand the event back to the presenter again.
        super.onBackPressed();
        return true;
    }

    @Override
    public String getInputText() {
        // Returns null only before the field is bound in onCreate.
        return mEditText != null ? mEditText.getText().toString() : null;
    }

    @Override
    public void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("extra.CONTENT", text);
        // Returns RESULT_OK with the raw, untrimmed text under extra.CONTENT.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public int getMinInputTextLength() {
        return mMinLength;
    }

    @Override
    public int getMaxInputTextLength() {
        // A positive value is already raised to at least min in onCreate; 0 means no limit.
        return mMaxLength;
    }

}
