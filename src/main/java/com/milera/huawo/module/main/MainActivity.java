/*
 * Main screen. The home or profile tab goes into main_content, and the publish panel goes into
 * main_publish_content; each fragment is found again by its tag. Bottom bar clicks log an
 * UmengConfig event and go to MainPresenter, which gets this activity as its view. Back presses
 * also go to the presenter, and only dispatchBack runs the default back handling. Fragment changes
 * are committed at once and allow state loss, so tag lookups see them immediately; tab switches
 * are dropped while paused.
 */
package com.milera.huawo.module.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.app.UmengConfig;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.host.AbsExtHostActivity;
import com.milera.huawo.module.main.home.MainHomeFragment;
import com.milera.huawo.module.main.profile.MainProfileFragment;
import com.milera.huawo.module.main.publish.MainPublishFragment;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

/**
 * The main screen: the home and profile tabs above the bottom bar, and the publish panel over
 * them. As an AbsExtHostActivity it is the host the feed rows ask for their "more" menu.
 */
public class MainActivity extends AbsExtHostActivity implements MainView {

    /**
     * Each fragment is looked up by these tags, including fragments the fragment manager restored.
     */
    private static final String TAG_HOME = "main_home";
    private static final String TAG_PROFILE = "main_profile";
    private static final String TAG_PUBLISH = "main_publish";

    /**
     * Matched in onActivityResult to hand the picked username to the presenter.
     */
    private static final int REQUEST_CODE_FILL_USERNAME = 1;

    /**
     * CLEAR_TOP finishes the screens above a running main screen, which is created again with
     * this intent.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The flags pick the home tab's first page once: the reward-offered page or the recommend page.
     */
    public static Intent startIntent(Context context, boolean onceIndexRewardOffered, boolean onceIndexRecommend) {
        // Built on the plain intent, so the CLEAR_TOP flag is kept.
        Intent intent = startIntent(context);
        intent.putExtra(Extras.HOME_ONCE_INDEX_REWARDOFFERED, onceIndexRewardOffered);
        intent.putExtra(Extras.HOME_ONCE_INDEX_RECOMMEND, onceIndexRecommend);
        return intent;
    }

    private View mBottomHome;
    private View mBottomProfile;

    private MainPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_main_activity);

        mBottomHome = ViewUtil.findViewByID(this, R.id.main_bottom_home);
        mBottomHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfig.eventMainClickHome();
                mDefaultPresenter.onBottomHomeClick();
            }
        });

        View bottomPublish = ViewUtil.findViewByID(this, R.id.main_bottom_publish);
        bottomPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfig.eventMainClickPlus();
                mDefaultPresenter.onBottomPublishClick();
            }
        });

        mBottomProfile = ViewUtil.findViewByID(this, R.id.main_bottom_profile);
        mBottomProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengConfig.eventMainClickProfileMine();
                mDefaultPresenter.onBottomProfileClick();
            }
        });

        // The click listeners above read mDefaultPresenter only when clicked, which happens after
        // this assignment.
        mDefaultPresenter = addAutoCloseRef(new MainPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            // Back is left to the presenter; the default handling runs only through dispatchBack.
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public boolean dispatchBack() {
        // Runs the activity's default back handling, which onBackPressed here bypasses.
        super.onBackPressed();
        return true;
    }

    @Override
    public void finishView() {
        finish();
    }

    @Override
    public void showHome() {
        // A restored home fragment is reused; only a new one reads the once flags from the intent.
        Fragment home = findFragment(TAG_HOME);
        if (home == null) {
            MainHomeFragment fragment = MainHomeFragment.newInstance();
            // the once flags must be set before the fragment's view exists
            Intent intent = getIntent();
            fragment.setOnceIndexRewardOffered(intent.getBooleanExtra(Extras.HOME_ONCE_INDEX_REWARDOFFERED, false));
            fragment.setOnceIndexRecommend(intent.getBooleanExtra(Extras.HOME_ONCE_INDEX_RECOMMEND, false));
            home = fragment;
        }
        // The profile tab, if it was added, is hidden.
        showTab(home, TAG_HOME, findFragment(TAG_PROFILE));
    }

    @Override
    public boolean isHomeShown() {
        return isTabShown(TAG_HOME);
    }

    @Override
    public void showProfile() {
        Fragment profile = findFragment(TAG_PROFILE);
        if (profile == null) {
            profile = MainProfileFragment.newInstance();
        }
        showTab(profile, TAG_PROFILE, findFragment(TAG_HOME));
    }

    @Override
    public boolean isProfileShown() {
        return isTabShown(TAG_PROFILE);
    }

    @Override
    public void showPublish() {
        // Skipped while paused or when a fragment with the publish tag exists, so repeated calls
        // add at most one panel.
        if (isPaused() || isPublishShown()) {
            return;
        }
        // commitNow makes the panel findable by tag as soon as this returns, which isPublishShown
        // relies on.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_publish_content, MainPublishFragment.newInstance(), TAG_PUBLISH)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void hidePublish() {
        // Does nothing when no panel is present.
        Fragment publish = findFragment(TAG_PUBLISH);
        if (publish != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(publish)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isPublishShown() {
        return findFragment(TAG_PUBLISH) != null;
    }

    @Override
    public void openToFillSessionUsername() {
        // The picker returns the text under "extra.CONTENT", which onActivityResult reads.
        startActivityForResult(SingleTextPickerActivity.startIntent(this, "填写用户名", "确定", "用户名", "输入用户名"),
                REQUEST_CODE_FILL_USERNAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request is consumed here; other request codes go to super.
        if (requestCode == REQUEST_CODE_FILL_USERNAME) {
            if (resultCode == RESULT_OK && mDefaultPresenter != null) {
                mDefaultPresenter.onFillSessionUsernameResult(data.getStringExtra("extra.CONTENT"));
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private boolean isTabShown(String tag) {
        Fragment fragment = findFragment(tag);
        // A tab counts as shown only when it is added and not hidden.
        return fragment != null && !fragment.isHidden();
    }

    /**
     * Shows a tab (added on first use) and hides the other; the hidden one keeps its pages.
     */
    private void showTab(Fragment show, String tag, Fragment hide) {
        // While paused the switch is dropped, not queued, and the bottom bar selection is left
        // unchanged.
        if (isPaused()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (hide != null) {
            transaction.hide(hide);
        }
        // The first show adds the fragment with its tag; later shows reuse the same instance.
        if (show.isAdded()) {
            transaction.show(show);
        } else {
            transaction.add(R.id.main_content, show, tag);
        }
        transaction.commitNowAllowingStateLoss();

        // Selection follows the tag; e.g. TAG_PROFILE selects the profile button and deselects
        // home.
        mBottomHome.setSelected(TAG_HOME.equals(tag));
        mBottomProfile.setSelected(TAG_PROFILE.equals(tag));
    }

}
