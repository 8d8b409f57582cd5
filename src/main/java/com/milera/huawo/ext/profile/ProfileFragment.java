/*
 * Hosts a user profile screen: a header area above a three-tab ViewPager, where each tab is a
 * FeedFragment built from this fragment's extra parameters plus page-specific empty text. Once the
 * view exists, a ProfilePresenter is created with this fragment as its ProfileView. The
 * ProfileView callbacks pick the header type, fill it from the cached user, switch tabs, and pass
 * the user to a parent fragment or activity that implements ProfileUserUpdateListener. mUserCache
 * outlives the view, while the view fields are cleared in onDestroyView and each callback checks
 * them for null.
 */
package com.milera.huawo.ext.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.ParseUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterDrawingUserDrawing;
import com.milera.huawo.ext.feed.FeedPresenterDrawingUserLike;
import com.milera.huawo.ext.feed.FeedPresenterDrawingUserPhoto;
import com.milera.huawo.ext.feed.ForegroundStatusHost;

public class ProfileFragment extends BaseFragment implements ProfileView {

    private static final String TAG = "ProfileFragment";

    /**
     * Tab positions: getItem, getPageTitle and the show* methods all switch on these, and getCount
     * returns 3 to match.
     */
    private static final int PAGER_INDEX_PHOTO = 0;
    private static final int PAGER_INDEX_DRAWING = 1;
    private static final int PAGER_INDEX_LIKE = 2;

    /**
     * The caller's bundle is nested under "extra.EXTRA_PARAMS", not merged. Arguments are set even
     * when extraParams is null, so getArguments() is non-null for fragments made here.
     */
    public static ProfileFragment newInstance(Bundle extraParams) {
        Bundle args = new Bundle();
        if (extraParams != null) {
            args.putBundle("extra.EXTRA_PARAMS", extraParams);
        }
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ProfilePresenter mDefaultPresenter;

    private ProfileHeader mProfileHeader;
    private ViewGroup mProfileHeaderView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_ext_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProfileHeaderView = ViewUtil.findViewByID(view, R.id.profile_header);
        mTabLayout = ViewUtil.findViewByID(view, R.id.tab_layout);
        mViewPager = ViewUtil.findViewByID(view, R.id.view_pager);
        // The child fragment manager nests the feed pages inside this fragment. The adapter must
        // be set before setupWithViewPager so the tabs take its titles.
        mViewPager.setAdapter(new DataAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // Created only after the view lookups above, so the ProfileView methods can use the header
        // container and pager.
        mDefaultPresenter = addAutoCloseRef(new ProfilePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view-bound state is dropped. mUserCache stays, so the first showProfileHeader after
        // the view is recreated can render it at once.
        mProfileHeaderView = null;
        mDefaultPresenter = null;
        mProfileHeader = null;
        mTabLayout = null;
        mViewPager = null;
    }

    private ProfilePresenter.UserCache mUserCache;

    @Override
    public void showProfileHeader(int sessionUserId) {
        inflateProfileHeader(sessionUserId);
        if (mUserCache != null && mProfileHeader != null) {
            mProfileHeader.show(mUserCache);
        }
        notifyExtraUserUpdateWithCache();
    }

    private void notifyExtraUserUpdateWithCache() {
        if (mUserCache != null) {
            notifyExtraUserUpdate(mUserCache.user);
        } else {
            notifyExtraUserUpdate(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This field is null before the first onViewCreated and after onDestroyView, so a resume
        // without a view asks for no refresh.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.invalidateUserInfo();
        }
    }

    @Override
    public void showProfile(ProfilePresenter.UserCache userCache) {
        // Stored even when no header exists yet; showProfileHeader renders it later.
        mUserCache = userCache;
        if (mUserCache != null && mProfileHeader != null) {
            mProfileHeader.show(mUserCache);
        }
        notifyExtraUserUpdateWithCache();
    }

    public interface ProfileUserUpdateListener {
        void onProfileUserUpdate(@Nullable User user);
    }

    /**
     * A parent fragment takes precedence. When one exists the method returns after it, so the
     * activity is not told even if the parent is not a listener.
     */
    private void notifyExtraUserUpdate(@Nullable User user) {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            if (fragment instanceof ProfileUserUpdateListener && AvailableUtil.isAvailable(fragment)) {
                ((ProfileUserUpdateListener) fragment).onProfileUserUpdate(user);
            }
            return;
        }

        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof ProfileUserUpdateListener && AvailableUtil.isAvailable(activity)) {
            ((ProfileUserUpdateListener) activity).onProfileUserUpdate(user);
        }
    }

    /**
     * The own-profile header is used only when the extra user id is positive and equals the
     * session user. For example, id 7 with session 7 gives ProfileHeaderMine, while a missing id
     * (-1) or id 8 gives ProfileHeaderOther. A header of the right type is kept; a null header
     * fails both instanceof checks, so the first call inflates.
     */
    private void inflateProfileHeader(int sessionUserId) {
        int extraUserId = getExtraUserId();
        if (extraUserId <= 0 || extraUserId != sessionUserId) {
            if (!(mProfileHeader instanceof ProfileHeaderOther) && mProfileHeaderView != null) {
                mProfileHeader = ProfileHeaderOther.inflate(LayoutInflater.from(getContext()), mProfileHeaderView, extraUserId, sessionUserId);
            }
            return;
        }

        if (!(mProfileHeader instanceof ProfileHeaderMine) && mProfileHeaderView != null) {
            mProfileHeader = ProfileHeaderMine.inflate(LayoutInflater.from(getContext()), mProfileHeaderView, extraUserId, sessionUserId);
        }
    }

    private int getExtraUserId() {
        // String.valueOf accepts the id stored as a number or as text. An absent key becomes the
        // text "null", so the result falls to the -1 default passed in.
        int userId = ParseUtil.getInt(String.valueOf(getExtraParam("extra.USER_ID")), -1);
        return userId;
    }

    /**
     * Each show* method selects its tab only while the pager exists and only when the tab is not
     * already current.
     */
    @Override
    public void showPhoto() {
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() != PAGER_INDEX_PHOTO) {
                mViewPager.setCurrentItem(PAGER_INDEX_PHOTO);
            }
        }
    }

    @Override
    public void showDrawing() {
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() != PAGER_INDEX_DRAWING) {
                mViewPager.setCurrentItem(PAGER_INDEX_DRAWING);
            }
        }
    }

    @Override
    public void showLike() {
        if (mViewPager != null) {
            if (mViewPager.getCurrentItem() != PAGER_INDEX_LIKE) {
                mViewPager.setCurrentItem(PAGER_INDEX_LIKE);
            }
        }
    }

    /**
     * Falls back to an empty bundle so getItem always has something to copy.
     */
    private Bundle getExtraParams() {
        Bundle extraParams = getArguments().getBundle("extra.EXTRA_PARAMS");
        return extraParams != null ? extraParams : new Bundle();
    }

    @Override
    public Object getExtraParam(String key) {
        Bundle extraParams = getArguments().getBundle("extra.EXTRA_PARAMS");
        return extraParams != null ? extraParams.get(key) : null;
    }

    private class DataAdapter extends FragmentPagerAdapter implements ForegroundStatusHost {

        private Object mCurrentPrimaryItem;

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case PAGER_INDEX_PHOTO: {
                    // Each page copies the extra bundle before adding its empty text, so the added
                    // key never reaches this fragment's arguments or the other pages.
                    Bundle extraParams = new Bundle(getExtraParams());
                    extraParams.putString("extra.EMPTY_TEXT", "没有自拍过");
                    fragment = FeedFragment.newInstance(FeedPresenterDrawingUserPhoto.class, extraParams);
                    break;
                }
                case PAGER_INDEX_DRAWING: {
                    Bundle extraParams = new Bundle(getExtraParams());
                    extraParams.putString("extra.EMPTY_TEXT", "没有画过");
                    fragment = FeedFragment.newInstance(FeedPresenterDrawingUserDrawing.class, extraParams);
                    break;
                }
                case PAGER_INDEX_LIKE: {
                    Bundle extraParams = new Bundle(getExtraParams());
                    extraParams.putString("extra.EMPTY_TEXT", "没有赞过");
                    fragment = FeedFragment.newInstance(FeedPresenterDrawingUserLike.class, extraParams);
                    break;
                }
            }
            // Positions other than the three indices return null; getCount keeps the pager within
            // them.
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case PAGER_INDEX_PHOTO:
                    title = "自拍";
                    break;
                case PAGER_INDEX_DRAWING:
                    title = "画";
                    break;
                case PAGER_INDEX_LIKE:
                    title = "赞";
                    break;
            }
            return title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentPrimaryItem = object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isForeground(Object target) {
            boolean foreground = false;
            // Uses identity: only the exact object last passed to setPrimaryItem counts, and a
            // null target never does.
            if (target != null && mCurrentPrimaryItem == target) {
                foreground = true;
            }

            if (App.getBuildConfigAdapter().isDebug()) {
                CommonLog.d(TAG + " isForeground " + foreground + " " + target);
            }

            return foreground;
        }
    }

}
