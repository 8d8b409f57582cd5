/*
 * One-field editor: a caller builds the launch Intent with getIntent, and the screen shows the
 * given title and prefilled text. The toolbar confirm button returns whatever was typed, under the
 * same INPUT_FIELD key that carried the starting value.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PresenterBase;

public class SingleInputActivity extends ActivityBase {

    /**
     * Key used both ways: for the starting text in the launch Intent and for the edited text in
     * the result Intent.
     */
    public static final String INPUT_FIELD = "input_field";
    public static final String TITLE_FIELD = "input_field_title";

    /**
     * The hint argument is stored under INPUT_FIELD and becomes the field's starting text, not an
     * Android hint.
     */
    public static Intent getIntent(Context context, String title, String hint){
        Intent intent = new Intent(context, SingleInputActivity.class);
        intent.putExtra(INPUT_FIELD, hint);
        intent.putExtra(TITLE_FIELD, title);
        return intent;
    }

    AutoCompleteTextView autoCompleteTextView;

    View buttonConfirm;

    private String inputText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_single_field_input;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(getIntent().getStringExtra(TITLE_FIELD));
        inputText = getIntent().getStringExtra(INPUT_FIELD);
        autoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.input);
        // The confirm button lives in the toolbar rather than the content layout, so it is looked
        // up through getToolbar().
        buttonConfirm = getToolbar().findViewById(R.id.button_confirm);

        autoCompleteTextView.setText(inputText);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In this class, confirm is the only path that sets RESULT_OK and attaches the
                // typed text.
                Intent intent = new Intent();
                intent.putExtra(INPUT_FIELD, autoCompleteTextView.getText().toString());
                setResult(RESULT_OK, intent);
                finishThisView();
            }
        });

    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {

    }
}
