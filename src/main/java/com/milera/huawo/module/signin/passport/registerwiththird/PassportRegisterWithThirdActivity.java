/*
 * Serves the sign-up screen for a user arriving from a third-party account by reusing the
 * SignUpActivity flow with its own layout and presenter. onCreate reads a user id, a third-party
 * uid and a platform from the starting Intent, then sets the toolbar title and the bind_other view
 * from the user id. The base class gets the presenter through createSignUpPresenter, which also
 * keeps a typed reference for the bind_zcool_id click. The presenter reads the ids back through
 * getThirdUid and getOldUserId.
 */
package com.milera.huawo.module.signin.passport.registerwiththird;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.module.signin.passport.signinandbind.PassportSignInAndBindActivity;
import com.milera.huawo.module.signup.SignUpActivity;
import com.milera.huawo.module.signup.SignUpPresenter;

public class PassportRegisterWithThirdActivity extends SignUpActivity implements PassportRegisterWithThirdView {

    private static final String TAG = "PassportRegisterWithThirdActivity";

    /**
     * The extra keys must match the ones read in onCreate; uid is stored as an int, so it has to
     * be read back with getIntExtra.
     */
    public static Intent startIntent(Context context, int uid, String thirdUid, String thirdPlatform) {
        Intent data = new Intent(context, PassportRegisterWithThirdActivity.class);
        data.putExtra("extra.USER_ID", uid);
        data.putExtra("extra.THIRD_UID", thirdUid);
        data.putExtra("extra.THIRD_PLATFORM", thirdPlatform);
        return data;
    }

    private int mUid;
    private String mThirdUid;
    private String mThirdPlatform;

    private View mBindOther;
    private View mBindZcoolAccount;

    private PassportRegisterWithThirdPresenter mPassportRegisterWithThirdPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields 0, which the check below treats like a new user, so the else
        // branch runs and bind_other is shown.
        mUid = getIntent().getIntExtra("extra.USER_ID", 0);
        mThirdUid = getIntent().getStringExtra("extra.THIRD_UID");
        mThirdPlatform = getIntent().getStringExtra("extra.THIRD_PLATFORM");

        mBindOther = ViewUtil.findViewByID(this, R.id.bind_other);

        mBindZcoolAccount = ViewUtil.findViewByID(this, R.id.bind_zcool_id);
        mBindZcoolAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is assigned in createSignUpPresenter; this null check covers a
                // click that arrives before that has run.
                if (mPassportRegisterWithThirdPresenter != null) {
                    mPassportRegisterWithThirdPresenter.onBindZcoolAccountClick();
                }
            }
        });

        // Example: uid 25 gives the complete-personal-info title and hides bind_other, while uid 0
        // shows bind_other with the other title. mToolbarAdapter is the inherited field and is
        // used only after super.onCreate.
        if (mUid > 0) {
            mToolbarAdapter.setTitle("完善个人信息");
            mBindOther.setVisibility(View.GONE);
        } else {
            mToolbarAdapter.setTitle("登录站酷");
            mBindOther.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isCopyrightChecked() {
        return true;
    }

    @Override
    protected SignUpPresenter createSignUpPresenter() {
        PassportRegisterWithThirdPresenter passportRegisterWithThirdPresenter = new PassportRegisterWithThirdPresenter(this);
        // Registered with addAutoCloseRef as well as returned, so its lifetime follows this
        // activity.
        addAutoCloseRef(passportRegisterWithThirdPresenter);
        mPassportRegisterWithThirdPresenter = passportRegisterWithThirdPresenter;
        return passportRegisterWithThirdPresenter;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.zcool_hw_module_sign_in_passport_register_with_third_activity);
    }

    @Override
    public void dispatchBindZcoolAccount() {
        // Only the third-party uid and platform are passed on; the user id is not forwarded.
        Intent intent = PassportSignInAndBindActivity.startIntent(this, mThirdUid, mThirdPlatform);
        startActivity(intent);
    }

    @Override
    public String getThirdUid() {
        return mThirdUid;
    }

    @Override
    public int getOldUserId() {
        return mUid;
    }
}
