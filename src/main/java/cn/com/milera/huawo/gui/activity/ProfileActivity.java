/*
 * Hosts a user's profile in a fragment container, with a toolbar that shows the current user's
 * name and the previous page's name as a back link. A bottom menu view is shared through
 * getBottomMenu, and the back key first closes that menu if it is visible before leaving the page.
 * The presenter supplies the user and the previous page through setThisUser and setPreviousPage.
 * navigateBack reuses onBackPressed, so the same menu check applies.
 */
package cn.com.milera.huawo.gui.activity;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.fragments.DrawingListFragment;
import cn.com.milera.huawo.gui.fragments.MainProfileTabFragment;
import cn.com.milera.huawo.gui.widget.BottomPopUpMenu;
import cn.com.milera.huawo.model.Drawing;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.ProfilePresenter;
import cn.com.milera.huawo.presenter.impl.ProfilePresenterImpl;
import cn.com.milera.huawo.viewmodel.ProfileView;

public class ProfileActivity extends ActivityBase implements ProfileView, DrawingListFragment.OnFragmentInteractionListener {

    ProfilePresenter presenter;
    View bottomUpMenu;
    View backButton;
    TextView previousUserName;

    User currentUser;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        bottomUpMenu = findViewById(R.id.bottom_dialog);
        backButton = getToolbar().findViewById(R.id.back);
        previousUserName = (TextView) getToolbar().findViewById(R.id.title_previous_user);

        // Tapping the previous user's name acts like the back button; callOnClick needs API level
        // 15, hence the annotation.
        previousUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            @TargetApi(value = 15)
            public void onClick(View v) {
                backButton.callOnClick();
            }
        });

        MainProfileTabFragment fragment = new MainProfileTabFragment();
        // The profile content lives in this fragment; the activity supplies only the toolbar and
        // the bottom menu.
        getSupportFragmentManager().beginTransaction().add(R.id.profile_fragment, fragment).commit();
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Creates the presenter once; the application context must be the DataManager, or the cast
        // fails.
        if (null == presenter) {
            presenter = new ProfilePresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void navigateBack() {
        onBackPressed();
    }

    @Override
    public void setThisUser(User user) {
        currentUser = user;

        // A null user leaves the existing title in place.
        if (null != currentUser) {
            setTitle(currentUser.getUsername());
        }
    }

    @Override
    public void setPreviousPage(String previousPage) {
        // A null previous page keeps the label's current text.
        if (null != previousPage) {
            previousUserName.setText(previousPage);
        }
    }

    @Override
    public View getBottomMenu() {
        return bottomUpMenu;
    }

    @Override
    public void onBackPressed() {

        if (bottomUpMenu.getVisibility() == View.VISIBLE) {

            // The menu is wrapped only so hideMenu can be called, which is why every click
            // callback is left empty.
            BottomPopUpMenu menu = new BottomPopUpMenu(this, bottomUpMenu) {
                @Override
                public void onShareClicked(Drawing drawing) {

                }

                @Override
                public void onSaveDrawingClicked(Drawing drawing) {

                }

                @Override
                public void onSavePhotoClicked(Drawing drawing) {

                }

                @Override
                public void onReportPhotoClicked(Drawing drawing) {

                }

                @Override
                public void onReportDrawingClicked(Drawing drawing) {

                }

                @Override
                public void onCancelClicked() {

                }

                @Override
                public void onDeletePhotoClicked(Drawing drawing) {

                }

                @Override
                public void onDeleteDrawingClicked(Drawing drawing) {

                }

                @Override
                public void onSavePhotoAndDrawingClicked(Drawing drawing) {

                }
            };

            menu.hideMenu();
        } else {
            // When the menu is not showing, back falls through to the inherited back handling.
            super.onBackPressed();
        }
    }
}
