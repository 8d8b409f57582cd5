/*
 * MainActivity is the view side of a presenter pair. Most clicks are reported to MainPresenter,
 * which answers through the MainView methods here, such as setUser, showHome, showProfile and the
 * navigate methods. The two tabs share one container, and switching only hides one fragment and
 * shows the other, found again by a fixed tag. The publisher panel and the card menu are plain
 * views toggled by visibility, and onBackPressed closes them before leaving. resumePresenter
 * creates the presenter only when none exists, so repeated calls keep the same one.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.fragments.DrawingListFragment;
import cn.com.milera.huawo.gui.fragments.MainDrawingTabFragment;
import cn.com.milera.huawo.gui.fragments.MainProfileTabFragment;
import cn.com.milera.huawo.gui.fragments.ShowDrawPadDialog;
import cn.com.milera.huawo.gui.fragments.ShowPhotoChooserDialog;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.MainPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.MainPresenterImpl;
import cn.com.milera.huawo.viewmodel.MainView;

/**
 * Main screen: the drawing tabs and the signed-in user's profile, switched from the bottom bar,
 * with search, notifications and settings in the toolbar. It holds the bottom menu of the cards.
 */
public class MainActivity extends ActivityBase implements MainView,
        MainDrawingTabFragment.OnFragmentInteractionListener, DrawingListFragment.OnFragmentInteractionListener {

    /**
     * showTab looks the fragments up by these tags, which also finds the fragments the fragment
     * manager brings back after a recreation.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_PROFILE = "profile";

    MainPresenter presenter;
    View bottomUpMenu;
    View publisher;
    /**
     * Filled by the presenter through setUser. While it is null, showProfile leaves the title
     * unchanged.
     */
    User user;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        // Both panels are looked up once here; showPublisher and onBackPressed read their
        // visibility.
        bottomUpMenu = findViewById(R.id.bottom_dialog);
        publisher = findViewById(R.id.main_publisher);
        // The presenter makes the signed-in user the profile user before the profile tab exists.
        resumePresenter();
        // The home and me tabs only report the click; the presenter decides what to show and calls
        // back the view methods below.
        findViewById(R.id.main_tab_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showHome();
            }
        });
        findViewById(R.id.main_tab_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showMe();
            }
        });
        findViewById(R.id.main_tab_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The publish tab only toggles the panel. Each of the two choices inside it hides
                // the panel before asking the presenter.
                showPublisher();
            }
        });
        findViewById(R.id.main_publish_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publisher.setVisibility(View.GONE);
                presenter.startNewDraw();
            }
        });
        findViewById(R.id.main_publish_selfie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publisher.setVisibility(View.GONE);
                presenter.takeSelfie();
            }
        });
        findViewById(R.id.main_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search and settings open their screens directly, without the presenter.
                navigateToSearch();
            }
        });
        findViewById(R.id.main_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.clickOnNotification();
            }
        });
        findViewById(R.id.main_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMore();
            }
        });
        // After a recreation the restored fragments keep their shown or hidden state. Calling
        // showHome again here would switch a restored profile tab back to home, so it runs only on
        // a first start.
        if (savedInstance == null) {
            presenter.showHome();
        }
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            // The application context is cast to DataManager, so the application class must
            // implement it.
            presenter = new MainPresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Shows the tab with the tag, made once and then kept, and hides the other.
     */
    private void showTab(String tag, String otherTag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The other tab is hidden, not removed, so its fragment keeps its views and state.
        Fragment other = getSupportFragmentManager().findFragmentByTag(otherTag);
        if (other != null) {
            transaction.hide(other);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only the first call for a tag creates a fragment: TAG_HOME gives a
        // MainDrawingTabFragment, and any other tag gives a MainProfileTabFragment.
        if (fragment == null) {
            fragment = TAG_HOME.equals(tag) ? MainDrawingTabFragment.newInstance() : new MainProfileTabFragment();
            transaction.add(R.id.main_fragment, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // commit schedules the transaction; the fragments change after this method returns.
        transaction.commit();
    }

    @Override
    public void showHome() {
        setTitle(R.string.app_name);
        showTab(TAG_HOME, TAG_PROFILE);
    }

    @Override
    public void showProfile() {
        if (user != null) {
            setTitle(user.getUsername());
        }
        // The tab shows the app data's profile user, which other people's pages replace.
        ((DataManager) getApplicationContext()).getAppData().setProfileUser(user);
        showTab(TAG_PROFILE, TAG_HOME);
    }

    @Override
    public void showPublisher() {
        // Only VISIBLE counts as open: VISIBLE becomes GONE, and GONE or INVISIBLE becomes
        // VISIBLE.
        publisher.setVisibility(publisher.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showDetectedSavedPhoto() {
        ShowDrawPadDialog.showDialog(this);
    }

    @Override
    public void navigateToDraw() {
        ShowPhotoChooserDialog.showDialog(this);
    }

    @Override
    public void navigateToSelfie() {
        startActivity(new Intent(this, SelfieTakeActivity.class));
    }

    @Override
    public void navigateToSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    @Override
    public void navigateToNotification() {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    @Override
    public void navigateToMore() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    public View getBottomMenu() {
        // The card menu is one view in this layout, shared by the cards through this method.
        // onBackPressed hides it.
        return bottomUpMenu;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the card menu or the publisher.
        if (bottomUpMenu.getVisibility() == View.VISIBLE) {
            bottomUpMenu.setVisibility(View.GONE);
        } else if (publisher.getVisibility() == View.VISIBLE) {
            publisher.setVisibility(View.GONE);
        } else {
            // Back reaches the default handling and leaves the screen only when both panels are
            // closed.
            super.onBackPressed();
        }
    }
}
