/*
 * Shows a labelled single text field under a toolbar with a title and a submit action, filled from
 * the launching Intent, and forwards submit and back to SingleTextPickerPresenter. The presenter
 * reads the field through getInputText. On submit it either finishes the activity with RESULT_OK
 * and the text under extra.CONTENT or shows a toast; on back it calls dispatchBack to run the base
 * back handling. No length limits are applied here.
 */
package com.milera.huawo.module.singletextpicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * 返回结果: extra.CONTENT -> String
 */
public class SingleTextPickerActivity extends BaseActivity implements SingleTextPickerView {

    private String mPickerTitleText;
    private String mPickerSubmitText;
    private String mPickerInputLabel;
    private String mPickerInputHint;
    private String mPickerInputText;

    private ToolbarAdapter mToolbarAdapter;
    private TextView mInputLabel;
    private EditText mInput;

    private SingleTextPickerPresenter mDefaultPresenter;

    /**
     * Leaves out extras.PICKER_INPUT_TEXT, so getStringExtra returns null in onCreate and
     * setText(null) leaves the field empty.
     */
    public static Intent startIntent(Context context, String pickerTitleText, String pickerSubmitText, String inputLabel, String inputHint) {
        Intent intent = new Intent(context, SingleTextPickerActivity.class);
        intent.putExtra("extras.PICKER_TITLE_TEXT", pickerTitleText);
        intent.putExtra("extras.PICKER_SUBMIT_TEXT", pickerSubmitText);
        intent.putExtra("extras.PICKER_LABEL", inputLabel);
        intent.putExtra("extras.PICKER_HINT", inputHint);
        return intent;
    }

    /**
     * Same as the overload above plus a preset text. Note that the argument order puts inputText
     * before inputHint.
     */
    public static Intent startIntent(Context context, String pickerTitleText, String pickerSubmitText, String inputLabel, String inputText, String inputHint) {
        Intent intent = new Intent(context, SingleTextPickerActivity.class);
        intent.putExtra("extras.PICKER_TITLE_TEXT", pickerTitleText);
        intent.putExtra("extras.PICKER_SUBMIT_TEXT", pickerSubmitText);
        intent.putExtra("extras.PICKER_LABEL", inputLabel);
        intent.putExtra("extras.PICKER_INPUT_TEXT", inputText);
        intent.putExtra("extras.PICKER_HINT", inputHint);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPickerTitleText = getIntent().getStringExtra("extras.PICKER_TITLE_TEXT");
        mPickerSubmitText = getIntent().getStringExtra("extras.PICKER_SUBMIT_TEXT");
        mPickerInputLabel = getIntent().getStringExtra("extras.PICKER_LABEL");
        mPickerInputHint = getIntent().getStringExtra("extras.PICKER_HINT");
        mPickerInputText = getIntent().getStringExtra("extras.PICKER_INPUT_TEXT");

        setContentView(R.layout.zcool_hw_module_singletextpicker_activity);

        mInputLabel = (TextView) ViewUtil.findViewByID(this, R.id.input_label);
        mInput = (EditText) ViewUtil.findViewByID(this, R.id.input_text);

        mInputLabel.setText(mPickerInputLabel);
        mInput.setHint(mPickerInputHint);
        // The hint is only visible while the preset text is empty.
        mInput.setText(mPickerInputText);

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

        // Created after the listeners are set, which is why they check mDefaultPresenter for null.
        mDefaultPresenter = addAutoCloseRef(new SingleTextPickerPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public String getInputText() {
        return mInput != null ? mInput.getText().toString() : null;
    }

    @Override
    public boolean dispatchBack() {
        // Calls the base back handling directly; calling this class's own onBackPressed would send
        // the event to the presenter again.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the presenter, which decides whether dispatchBack runs.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void finishWithResult(String text) {
        Intent intent = new Intent();
        // The text here has already been trimmed by the presenter.
        intent.putExtra("extra.CONTENT", text);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
