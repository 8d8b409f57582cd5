/*
 * Shows the accepted-order screen as a tab strip over a four-page ViewPager. Each page is a
 * FeedFragment built with its own feed presenter class and the shared FeedAdapterOrderYuehua
 * adapter. onViewCreated wires up the pager adapter and the tabs, then creates this screen's
 * presenter and calls postPrepare. The inner pager adapter maps each index constant to a page and
 * a title, and it records the primary page so it can answer isForeground for a given page object.
 */
package com.milera.huawo.module.orders.sub.acceptyuehua;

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
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.ForegroundStatusHost;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;
import com.milera.huawo.module.orders.sub.FeedAdapterOrderYuehua;

/**
 * 被约画的 Fragment
 * <p>
 * 拥有多个 Feed 列表（有 Tab）
 */
public class SubOrdersAcceptYuehuaFragment extends AbsSubOrdersBaseFragment implements SubOrdersAcceptYuehuaView {

    private static final String TAG = "SubOrdersAcceptYuehuaFragment";

    /**
     * These are the page positions used by both getItem and getPageTitle. getCount returns 4, so
     * they must stay 0 to 3 and in step with it.
     */
    private static final int PAGER_INDEX_ALL = 0;
    private static final int PAGER_INDEX_GOING = 1;
    private static final int PAGER_INDEX_FINISH = 2;
    private static final int PAGER_INDEX_TIMEOUT = 3;

    public SubOrdersAcceptYuehuaFragment() {
    }

    /**
     * Puts the fixed value 1 under the key extras.OPTIONS_INDEX in the arguments bundle before
     * returning the new fragment.
     */
    public static SubOrdersAcceptYuehuaFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("extras.OPTIONS_INDEX", 1);
        SubOrdersAcceptYuehuaFragment fragment = new SubOrdersAcceptYuehuaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_orders_sub_acceptyuehua_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabLayout = (TabLayout) ViewUtil.findViewByID(view, R.id.tab_layout);
        mViewPager = (ViewPager) ViewUtil.findViewByID(view, R.id.view_pager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one. setupWithViewPager comes after setAdapter so the tabs can be filled from getCount
        // and getPageTitle.
        mViewPager.setAdapter(new DataAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // The presenter is created only after the pager is wired. It is registered through
        // addAutoCloseRef, whose return value is kept in the field.
        mDefaultPresenter = addAutoCloseRef(new SubOrdersAcceptYuehuaPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private SubOrdersAcceptYuehuaPresenter mDefaultPresenter;

    /**
     * Besides supplying pages and titles, this acts as a ForegroundStatusHost whose answer depends
     * on the page the pager last made primary.
     */
    private class DataAdapter extends FragmentPagerAdapter implements ForegroundStatusHost {

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it does not yet hold a fragment for the
         * position. A position outside the four constants gives null, and getCount keeps such
         * positions from being requested.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case PAGER_INDEX_ALL:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersAcceptYuehuaAll.class,
                            new Extras.Builder()
                                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                                    .build()
                    );
                    break;
                case PAGER_INDEX_GOING:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersAcceptYuehuaAccepted.class,
                            new Extras.Builder()
                                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                                    .build()
                    );
                    break;
                case PAGER_INDEX_FINISH:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersAcceptYuehuaFinished.class,
                            new Extras.Builder()
                                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                                    .build()
                    );
                    break;
                case PAGER_INDEX_TIMEOUT:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersAcceptYuehuaTimeout.class,
                            new Extras.Builder()
                                    .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                                    .build()
                    );
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same index constants as getItem, and an unknown position returns
            // null.
            String title = null;
            switch (position) {
                case PAGER_INDEX_ALL:
                    title = "全部";
                    break;
                case PAGER_INDEX_GOING:
                    title = "约画中";
                    break;
                case PAGER_INDEX_FINISH:
                    title = "已完成";
                    break;
                case PAGER_INDEX_TIMEOUT:
                    title = "已过期";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 4;
        }

        /**
         * Holds the object the pager last passed to setPrimaryItem, and is null until the first
         * call.
         */
        private Object mCurrentPrimaryItem;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The page is recorded before the superclass call, which updates the fragments'
            // visibility hints. That way any code reached from that call already sees the new
            // page.
            mCurrentPrimaryItem = object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isForeground(Object target) {
            // This is an identity comparison: true only for the exact object recorded as primary,
            // and false for null, including before any page is primary.
            boolean result = target != null && mCurrentPrimaryItem == target;
            if (App.getBuildConfigAdapter().isDebug()) {
                CommonLog.d(TAG + " isForeground " + result + " " + target);
            }
            return result;
        }

    }

}
