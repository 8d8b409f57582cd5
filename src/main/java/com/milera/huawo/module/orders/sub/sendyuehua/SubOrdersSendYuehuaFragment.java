/*
 * Shows a three-tab pager of order feeds. Each tab hosts a FeedFragment built with its own feed
 * presenter class and the shared FeedAdapterOrderYuehua adapter, and the tab strip takes its
 * labels from the pager adapter. The adapter also serves as a ForegroundStatusHost: it answers
 * whether a given page object is the one the ViewPager last made primary. A presenter is attached
 * once the views are wired, and it is then asked to prepare.
 */
package com.milera.huawo.module.orders.sub.sendyuehua;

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

public class SubOrdersSendYuehuaFragment extends AbsSubOrdersBaseFragment implements SubOrdersSendYuehuaView {

    private static final String TAG = "SubOrdersSendYuehuaFragment";

    /**
     * Builds the fragment with an arguments bundle that holds 0 under the options-index key. Use
     * it instead of the constructor, so that the arguments survive fragment re-creation.
     */
    public static SubOrdersSendYuehuaFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("extras.OPTIONS_INDEX", 0);
        SubOrdersSendYuehuaFragment fragment = new SubOrdersSendYuehuaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tab positions used by both getItem and getPageTitle. They must stay 0 to 2 to match the
     * count of 3 that getCount returns.
     */
    private static final int PAGER_INDEX_ALL = 0;
    private static final int PAGER_INDEX_GOING = 1;
    private static final int PAGER_INDEX_FINISH = 2;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private SubOrdersSendYuehuaPresenter mDefaultPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_orders_sub_sendyuehua_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabLayout = (TabLayout) ViewUtil.findViewByID(view, R.id.tab_layout);
        mViewPager = (ViewPager) ViewUtil.findViewByID(view, R.id.view_pager);
        // The adapter uses the child fragment manager, so the page fragments are nested under this
        // fragment. It must be set before setupWithViewPager, which reads the page titles from it
        // to build the tabs.
        mViewPager.setAdapter(new DataAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        // The presenter is created only after the views are found and wired, and then it is asked
        // to prepare.
        mDefaultPresenter = addAutoCloseRef(new SubOrdersSendYuehuaPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private class DataAdapter extends FragmentPagerAdapter implements ForegroundStatusHost {

        /**
         * Returns true only when target is the same object last handed to setPrimaryItem. A null
         * target is always false, which also covers the time before any page has become primary.
         */
        @Override
        public boolean isForeground(Object target) {
            boolean result = target != null && mCurrentPrimaryItem == target;
            if (App.getBuildConfigAdapter().isDebug()) {
                CommonLog.d(TAG + " isForeground " + result + " " + target);
            }
            return result;
        }

        /**
         * Page object the ViewPager last reported as current; isForeground compares against it by
         * identity.
         */
        private Object mCurrentPrimaryItem;

        public DataAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Any position outside 0 to 2 falls through the switch and returns null, but getCount
            // keeps the ViewPager from asking for one. The three pages differ only in the feed
            // presenter class, and each passes the same adapter class name under the feed-adapter
            // key.
            Fragment fragment = null;
            switch (position) {
                case PAGER_INDEX_ALL:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersSendYuehuaAll.class, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                            .build());
                    break;
                case PAGER_INDEX_GOING:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersSendYuehuaAccepted.class, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                            .build());
                    break;
                case PAGER_INDEX_FINISH:
                    fragment = FeedFragment.newInstance(FeedPresenterSubOrdersSendYuehuaFinished.class, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterOrderYuehua.class.getName())
                            .build());
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same positions as getItem; an unknown position gives a null title.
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
            }
            return title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Stored before super runs, so isForeground already reports the new page during the
            // base adapter's switch.
            mCurrentPrimaryItem = object;
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

}
