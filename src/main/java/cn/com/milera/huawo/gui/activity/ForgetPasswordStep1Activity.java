/*
 * First step of password recovery: it reuses SMSCodeActivity's code flow with its own title and
 * info text, opens ResetPasswordActivity once the code is verified, and when that screen returns
 * RESULT_OK, passes RESULT_OK up and closes.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.com.milera.huawo.R;

public class ForgetPasswordStep1Activity extends SMSCodeActivity {
    private final static int REUQEST_CODE_NEXT_STEP = 0;

    @Override
    public void initializeView(Bundle savedInstance) {
        super.initializeView(savedInstance);
        setTitle(R.string.title_activity_forget_password);
        setPageInfo(getString(R.string.info_forget_password));
    }

    @Override
    public void codeVerified() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivityForResult(intent, REUQEST_CODE_NEXT_STEP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code counts; a result other than OK leaves this screen open.
        if(resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finishThisView();
        }
    }
}
