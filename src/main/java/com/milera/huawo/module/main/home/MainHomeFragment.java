/*
 * Hosts the home screen: a search and notice toolbar above a four-page tab strip, each page a
 * FeedFragment built with a different feed presenter class. onViewCreated wires the toolbar, pager
 * and tabs, applies any one-shot starting tab, then creates MainHomePresenter. Toolbar clicks,
 * badge refreshes and IM listener calls all go to that presenter, which calls back through the
 * MainHomeView methods. onResume registers the IM listener and onPause removes it. onDestroyView
 * drops every view reference so later calls fall through their null checks, and the inner adapter
 * remembers the shown page so feeds can ask whether they are in front.
 */
package com.milera.huawo.module.main.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.app.UmengConfig;
import com.milera.huawo.data.BadgeManager;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterDrawingFavAndUser;
import com.milera.huawo.ext.feed.FeedPresenterDrawingLatest;
import com.milera.huawo.ext.feed.FeedPresenterDrawingRecommend;
import com.milera.huawo.ext.feed.FeedPresenterRewardOffered;
import com.milera.huawo.ext.feed.ForegroundStatusHost;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.module.notice.NoticeActivity;
import com.milera.huawo.module.usersearch.UserSearchActivity;

public class MainHomeFragment extends BaseFragment implements MainHomeView {
    public static final String TAG = "MainHomeFragment";

    private MainHomeToolbar mMainHomeToolbar;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private MainHomePresenter mDefaultPresenter;

    /**
     * The arguments are an empty Bundle. The starting tab is chosen separately through the two
     * once setters, not through arguments.
     */
    public static MainHomeFragment newInstance() {
        Bundle args = new Bundle();
        MainHomeFragment fragment = new MainHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A one-shot request to open the reward page when the view is next created. If both once flags
     * are set, this one wins over mOnceIndexRecommend.
     */
    private boolean mOnceIndexRewardOffered;

    public void setOnceIndexRewardOffered(boolean onceIndexRewardOffered) {
        mOnceIndexRewardOffered = onceIndexRewardOffered;
    }

    private boolean mOnceIndexRecommend;

    public void setOnceIndexRecommend(boolean onceIndexRecommend) {
        mOnceIndexRecommend = onceIndexRecommend;
    }

    /**
     * Reset right after use so a later onViewCreated, for a recreated view, opens on the default
     * recommend page instead of repeating the earlier request.
     */
    private void clearOnce() {
        mOnceIndexRewardOffered = false;
        mOnceIndexRecommend = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_main_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter does not exist yet at this point and is set to null again in
        // onDestroyView, so both toolbar listeners check it before forwarding a click.
        mMainHomeToolbar = new MainHomeToolbar(new Toolbar.FragmentHost(this));
        mMainHomeToolbar.setOnNoticeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onNoticeClick();
                }
            }
        });
        mMainHomeToolbar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSearchClick();
                }
            }
        });

        mTabLayout = (TabLayout) ViewUtil.findViewByID(view, R.id.tab_layout);
        mViewPager = (ViewPager) ViewUtil.findViewByID(view, R.id.view_pager);
        mViewPager.setAdapter(new DataAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // 一次性的初始页签设置，使用后清除
        if (mOnceIndexRewardOffered) {
            showRepay();
        } else if (mOnceIndexRecommend) {
            showRecommend();
        }
        clearOnce();

        // 绑定 presenter
        mDefaultPresenter = addAutoCloseRef(new MainHomePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The framework can call this before onViewCreated, when no presenter exists yet, and the
        // null check skips the refresh then. A visible hint redraws the badge and also loads it
        // from the server.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && mDefaultPresenter != null) {
            mDefaultPresenter.showBadgeInfo(true);
        }
    }

    @Override
    public void onResume() {
        // Each resume redraws the badge with a server load and adds the IM message listener.
        // onPause removes that same listener, so the two calls must stay paired.
        super.onResume();
        if (mDefaultPresenter != null) {
            mDefaultPresenter.showBadgeInfo(true);
            mDefaultPresenter.registerImListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDefaultPresenter != null) {
            mDefaultPresenter.unregisterImListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMainHomeToolbar = null;
        mTabLayout = null;
        mViewPager = null;

        // With the presenter gone, toolbar clicks, visibility hints and resume or pause calls do
        // nothing until the next onViewCreated creates a new one.
        mDefaultPresenter = null;
    }

    @Override
    public void showFav() {
        // setCurrentItem is skipped when that page is already current, and nothing happens once
        // the view is destroyed. The other three show methods follow the same rule.
        if (mViewPager != null && mViewPager.getCurrentItem() != PAGER_INDEX_FAV) {
            mViewPager.setCurrentItem(PAGER_INDEX_FAV);
        }
    }

    @Override
    public void showRecommend() {
        if (mViewPager != null && mViewPager.getCurrentItem() != PAGER_INDEX_RECOMMEND) {
            mViewPager.setCurrentItem(PAGER_INDEX_RECOMMEND);
        }
    }

    @Override
    public void showLatest() {
        if (mViewPager != null && mViewPager.getCurrentItem() != PAGER_INDEX_LATEST) {
            mViewPager.setCurrentItem(PAGER_INDEX_LATEST);
        }
    }

    @Override
    public void showRepay() {
        if (mViewPager != null && mViewPager.getCurrentItem() != PAGER_INDEX_REPAY) {
            mViewPager.setCurrentItem(PAGER_INDEX_REPAY);
        }
    }

    @Override
    public void setNoticeNumber(BadgeManager.BadgeInfo badgeInfo) {
        if (mMainHomeToolbar != null) {
            mMainHomeToolbar.setNoticeNumber(badgeInfo);
        }
    }

    @Override
    public void openSearch() {
        // Starting an activity is skipped while the fragment is paused, so a click handled after
        // onPause opens nothing. openNotice uses the same check.
        if (!isPaused()) {
            startActivity(UserSearchActivity.startIntent(getContext()));
        }
    }

    @Override
    public void openNotice() {
        if (!isPaused()) {
            startActivity(NoticeActivity.startIntent(getContext()));
        }
    }

    /**
     * Pager positions, which also set the tab order: 0 recommend, 1 reward, 2 latest, 3 followed.
     * getCount returns 4, so a new index must be matched there and in both adapter switches.
     */
    private static final int PAGER_INDEX_RECOMMEND = 0;
    private static final int PAGER_INDEX_REPAY = 1;
    private static final int PAGER_INDEX_LATEST = 2;
    private static final int PAGER_INDEX_FAV = 3;

    private class DataAdapter extends FragmentPagerAdapter implements ForegroundStatusHost{

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for a position yet, so each
         * analytics event fires when a page is first created, not on every tab switch. Positions
         * outside 0 to 3 return null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGER_INDEX_RECOMMEND:
                    UmengConfig.eventHomeClickJingXuan();
                    return FeedFragment
                            .newInstance(FeedPresenterDrawingRecommend.class);
                case PAGER_INDEX_LATEST:
                    UmengConfig.eventHomeClickZuiXin();
                    return FeedFragment
                            .newInstance(FeedPresenterDrawingLatest.class);
                case PAGER_INDEX_REPAY:
                    UmengConfig.eventHomeClickXuanShangGuangChang();
                    return FeedFragment
                            .newInstance(FeedPresenterRewardOffered.class);
                case PAGER_INDEX_FAV:
                    UmengConfig.eventHomeClickGuanZhu();
                    return FeedFragment
                            .newInstance(FeedPresenterDrawingFavAndUser.class);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // TabLayout reads these titles through setupWithViewPager. An unknown position gets a
            // null title.
            switch (position) {
                case PAGER_INDEX_RECOMMEND:
                    return "精选";
                case PAGER_INDEX_LATEST:
                    return "最新";
                case PAGER_INDEX_REPAY:
                    return "悬赏广场";
                case PAGER_INDEX_FAV:
                    return "关注";
            }
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * The object last passed to setPrimaryItem, which is the page currently shown. It is null
         * until the pager first sets a primary item.
         */
        private Object mCurrentPrimaryItem;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mCurrentPrimaryItem = object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isForeground(Object target) {
            // The check compares by identity, so a null target, or any page other than the current
            // primary one, is reported as not in the foreground.
            boolean foreground = target != null && mCurrentPrimaryItem == target;
            if (App.getBuildConfigAdapter().isDebug()) {
                CommonLog.d(TAG + " isForeground " + foreground + " " + target);
            }
            return foreground;
        }

    }

}
