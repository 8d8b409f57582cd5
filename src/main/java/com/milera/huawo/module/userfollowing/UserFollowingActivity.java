/*
 * Shows the list of users that one user follows. onCreate reads the user id from the launching
 * intent, sets up the toolbar, and places a FeedFragment driven by FeedPresenterUserFollowing in
 * the content area. Back presses from the toolbar and from the system key both go to
 * UserFollowingPresenter, which calls dispatchBack to perform the real back navigation.
 */
package com.milera.huawo.module.userfollowing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterUserFollowing;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class UserFollowingActivity extends BaseActivity implements UserFollowingView {

    /**
     * Builds the launch intent; onCreate reads the id back under the same extra key.
     */
    public static Intent startIntent(Context context, int userId) {
        Intent intent = new Intent(context, UserFollowingActivity.class);
        intent.putExtra("extra.USER_ID", userId);
        return intent;
    }

    private int mUserId;
    private UserFollowingPresenter mDefaultPresenter;
    private ToolbarAdapter mToolbarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing id falls back to -1, which is still passed to the fragment and used in its
        // tag, giving user_following_activity_-1.
        mUserId = intent.getIntExtra("extra.USER_ID", -1);

        setContentView(R.layout.zcool_hw_module_userfollowing_activity);
        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("关注");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener is attached before the presenter is created at the end of
                // onCreate, so a click in that window is ignored.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        String fragmentTag = "user_following_activity_" + mUserId;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        // When the activity is recreated, the fragment manager already holds the tagged fragment,
        // so it is reused rather than replaced with a new one.
        if (fragment == null) {
            fragment = FeedFragment.newInstance(FeedPresenterUserFollowing.class, new Extras.Builder()
                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterDividerSmall.class.getName())
                    .putInt("extra.USER_ID", mUserId)
                    .putString("extra.EMPTY_TEXT", "没有关注的人")
                    .build());
            fragmentManager.beginTransaction()
                    .replace(R.id.zcool_hw_content, fragment, fragmentTag)
                    .commit();
        }

        mDefaultPresenter = addAutoCloseRef(new UserFollowingPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Calls the superclass handler directly because this class's onBackPressed only forwards
        // to the presenter and would lead back here.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
