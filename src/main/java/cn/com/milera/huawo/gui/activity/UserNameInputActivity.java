/*
 * Single-field editor for a user name. The caller launches it with getIntent carrying the current
 * name, and the toolbar confirm button returns the edited text under USER_NAME_TAG with RESULT_OK
 * before closing.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PresenterBase;

public class UserNameInputActivity extends ActivityBase {

    /**
     * One key serves both the launch extra and the result extra, so UserInfoInputActivity reads
     * the result with this same constant.
     */
    public static final String USER_NAME_TAG = "user_name";

    public static Intent getIntent(Context context, String initialUserName){
        Intent intent = new Intent(context, UserNameInputActivity.class);
        intent.putExtra(USER_NAME_TAG, initialUserName);
        return intent;
    }

    AutoCompleteTextView userNameInput;

    View buttonConfirm;

    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_user_name_input;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        setTitle(getString(R.string.username));
        // If no initial name was passed, this is null and the field shows empty.
        userName = getIntent().getStringExtra(USER_NAME_TAG);
        userNameInput = (AutoCompleteTextView) findViewById(R.id.username_input);
        // The confirm button sits in the toolbar, so it is found through getToolbar() rather than
        // in the content layout.
        buttonConfirm = getToolbar().findViewById(R.id.button_confirm);

        userNameInput.setText(userName);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is returned exactly as typed, with no trimming or empty check.
                intent.putExtra(USER_NAME_TAG, userNameInput.getText().toString());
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
