/*
 * Hosts the main-screen profile tab: it inflates a layout, builds a toolbar with settings and edit
 * buttons, and creates a MainProfilePresenter once the view exists. Toolbar clicks go to the
 * presenter, which calls back into the MainProfileView methods here to start an activity or to
 * embed a ProfileFragment for the session user. The embedded ProfileFragment reports its user
 * through onProfileUserUpdate, which puts the username in the toolbar title. Both fields are set
 * in onViewCreated and cleared in onDestroyView, so every callback checks them for null first.
 */
package com.milera.huawo.module.main.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.milera.app.BaseFragment;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.profile.ProfileFragment;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.module.profileeditor.ProfileEditorActivity;
import com.milera.huawo.module.settings.SettingsActivity;

public class MainProfileFragment extends BaseFragment implements MainProfileView, ProfileFragment.ProfileUserUpdateListener {

    public static final String TAG = "MainProfileFragment";

    /**
     * Arguments are an empty bundle, and nothing here reads them back.
     */
    public static MainProfileFragment newInstance() {
        final Bundle extras = new Bundle();
        final MainProfileFragment fragment = new MainProfileFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    private MainProfileToolbar mToolbarAdapter;
    private MainProfilePresenter mDefaultPresenter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_main_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The toolbar is built with this fragment as its host and must exist before the click
        // listeners below are attached to it.
        mToolbarAdapter = new MainProfileToolbar(new Toolbar.FragmentHost(this));

        mToolbarAdapter.setOnSettingClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once onDestroyView has cleared the presenter, this check drops the click instead
                // of throwing.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSettingsClick();
                }
            }
        });

        mToolbarAdapter.setOnEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onEditorClick();
                }
            }
        });

        // The presenter is registered through addAutoCloseRef, and postPrepare starts its
        // preparation, after which its onPrepared decides whether to call showProfileFragment.
        mDefaultPresenter = addAutoCloseRef(new MainProfilePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing both references makes the null checks in the click listeners and in
        // onProfileUserUpdate skip their work once the view is gone.
        mToolbarAdapter = null;
        mDefaultPresenter = null;
    }

    @Override
    public void showProfileFragment(int sessionUserId) {
        // While paused the call returns without showing anything, and nothing in this class
        // retries it later.
        if (isPaused()) {
            return;
        }

        // The tag carries the user id, so id 42 gives "main_profile_fragment_42": a repeat call
        // for the same user finds the existing child and stops, while a new id replaces it in the
        // content container.
        String profileFlag = "main_profile_fragment_" + sessionUserId;
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(profileFlag);
        if (fragment != null) {
            return;
        }

        fragment = ProfileFragment.newInstance(new Extras.Builder()
                .putInt("extra.USER_ID", sessionUserId)
                .build());
        // commitNow runs the transaction at once, so the tag is found by the next call, and
        // allowing state loss lets it commit even after state has been saved.
        fragmentManager.beginTransaction()
                .replace(R.id.main_profile_fragment_content, fragment, profileFlag)
                .commitNowAllowingStateLoss();
    }

    @Override
    public void openSettingsView() {
        startActivity(SettingsActivity.startIntent(getContext()));
    }

    @Override
    public void openEditorView() {
        startActivity(ProfileEditorActivity.startIntent(getContext()));
    }

    @Override
    public void onProfileUserUpdate(@Nullable User user) {
        if (mToolbarAdapter != null) {
            // A null user clears the title rather than leaving the previous username.
            if (user == null) {
                mToolbarAdapter.setTitle(null);
            } else {
                mToolbarAdapter.setTitle(user.username);
            }
        }
    }
}
