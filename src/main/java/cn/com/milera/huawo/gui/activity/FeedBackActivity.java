/*
 * Feedback form: a spinner of feedback types loaded from a string-array resource and a text field.
 * The confirm button checks that a type other than the first entry is chosen and that text was
 * entered, and shows a toast for the first failed check. Only when both checks pass does it hand
 * the type label and text to FeedbackPresenter.
 */
package cn.com.milera.huawo.gui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.presenter.FeedbackPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.FeedbackPresenterImpl;
import cn.com.milera.huawo.viewmodel.FeedBackView;

public class FeedBackActivity extends ActivityBase implements FeedBackView {

    Spinner spinner;
    AutoCompleteTextView inputText;
    View confirmButton;

    FeedbackPresenter presenter;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(getString(R.string.setting_to_feedback));
        spinner = (Spinner)findViewById(R.id.spinner);
        inputText = (AutoCompleteTextView)findViewById(R.id.feedback_input);
        confirmButton = findViewById(R.id.button_confirm);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.feedback_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is rejected, so the first array entry acts as a prompt rather than a
                // real type.
                if(spinner.getSelectedItemPosition() == 0) {
                    showToastMessage(getString(R.string.feedback_choose_type));
                }
                else if(inputText.getText().length() == 0) {
                    showToastMessage(getString(R.string.feedback_input_text));
                }
                else {
                    // Sends the selected entry's label text rather than its index.
                    presenter.sendFeedback(spinner.getSelectedItem().toString(), inputText.getText().toString());
                }
            }
        });
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Created only once; later calls keep the existing presenter.
        if(presenter == null) {
            presenter = new FeedbackPresenterImpl((DataManager)getApplicationContext(), this);
        }
    }

}
