/*
 * Hosts a user's profile page: a toolbar with a back button above a ProfileFragment for the user
 * id given at launch. Back presses from the toolbar and from the system key go to
 * ProfilePresenter, which calls dispatchBack to finish in the usual way. The fragment reports the
 * loaded user through onProfileUserUpdate, which sets the toolbar title.
 */
package com.milera.huawo.module.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.profile.ProfileFragment;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class ProfileActivity extends BaseActivity implements ProfileView, ProfileFragment.ProfileUserUpdateListener {

    public static Intent startIntent(Context context, int userId){
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("extra.USER_ID", userId);
        return intent;
    }

    private ProfilePresenter mDefaultPresenter;
    private ToolbarAdapter mToolbarAdapter;

    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id becomes -1 and is still used for the fragment tag and arguments.
        mUserId = getIntent().getIntExtra("extra.USER_ID", -1);

        setContentView(R.layout.zcool_hw_module_profile_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        {
            // The tag carries the user id; if a fragment with that tag already exists, such as one
            // the FragmentManager restored after recreation, a second one is not added.
            String tag = "profile_activity_" + mUserId;
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null) {
                fragmentManager.beginTransaction().replace(R.id.zcool_hw_content,
                        ProfileFragment.newInstance(new Extras.Builder()
                                .putInt("extra.USER_ID", mUserId)
                                .build()), tag).commit();
            }
        }

        mDefaultPresenter = addAutoCloseRef(new ProfilePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Goes to the base back handling directly, since this class's onBackPressed forwards to
        // the presenter and would loop.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void onProfileUserUpdate(@Nullable final User user) {
        // An update that arrives before onCreate sets the adapter is ignored; a null user clears
        // the title, otherwise the username is shown.
        if (mToolbarAdapter != null) {
            if (user == null) {
                mToolbarAdapter.setTitle(null);
            } else {
                mToolbarAdapter.setTitle(user.username);
            }
        }
    }
}
