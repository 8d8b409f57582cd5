/*
 * Runs a paged list screen. It inflates a layout that holds a RecyclerView and, optionally, a
 * SwipeRefreshLayout, builds a FeedPresenter by reflection from the class name stored in its
 * arguments, and serves as the FeedView that presenter drives. Data flows from the presenter
 * through the FeedView methods into a FeedAdapter keyed by group number, and initLazyData creates
 * that adapter lazily. The private MemoryCacheData outlives each view: onStop saves the first
 * visible position and the next url, and the group contents stay in it, so a rebuilt adapter
 * resumes where the old one was. A result from the drawing-comments activity defers a swipe
 * refresh to the next onResume.
 */
package com.milera.huawo.ext.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseFragment;
import com.milera.huawo.ext.recyclerview.RecyclerViewUtil;

import java.util.Arrays;
import java.util.List;

public class FeedFragment extends BaseFragment implements FeedView, AutoEditorDrawingCommentsHost {

    private static final String TAG = "FeedFragment";

    /**
     * Matched in onActivityResult to recognise results of the activity started by
     * dispatchAutoEditorDrawingCommentsWithIntent.
     */
    private static final int REQUEST_CODE_AUTOEDITOR_DRAWING_COMMENTS = 1;

    /**
     * onActivityResult sets this for an OK result that arrives while the fragment is paused,
     * onResume consumes it to run swipeRefresh, and onStop clears it.
     */
    private boolean mPendingToRefreshContentFromAutoEditorDrawingComments;

    private RecyclerView mRecyclerView;

    @Nullable
    private SwipeRefreshLayout mRefreshLayout;

    private FeedAdapter mFeedAdapter;
    private FeedPresenter mDefaultPresenter;

    /**
     * Session tag passed back and forth with the presenter, which reads it in onInitBackground and
     * writes it back there and before each initial load.
     */
    private Object mSessionTag;

    public static <T extends FeedPresenter> FeedFragment newInstance(Class<T> feedPresenterClass) {
        return newInstance(feedPresenterClass, null);
    }

    public static <T extends FeedPresenter> FeedFragment newInstance(Class<T> feedPresenterClass, Bundle extraParams) {
        // -1 selects the default layout, because onCreateView only honours values above zero.
        return newInstance(feedPresenterClass, -1, extraParams);
    }

    public static <T extends FeedPresenter> FeedFragment newInstance(Class<T> feedPresenterClass, int layout) {
        return newInstance(feedPresenterClass, layout, null);
    }

    /**
     * Everything the fragment needs goes into its arguments, so an instance rebuilt from arguments
     * alone still finds its presenter class, layout and extras.
     */
    public static <T extends FeedPresenter> FeedFragment newInstance(Class<T> feedPresenterClass, int layout, Bundle extraParams) {
        Bundle args = new Bundle();
        args.putString("extra.FEED_PRESENTER_CLASS", feedPresenterClass.getName());
        args.putInt("extra.LAYOUT", layout);
        if (extraParams != null) {
            args.putBundle("extra.EXTRA_PARAMS", extraParams);
        }

        FeedFragment feedFragment = new FeedFragment();
        feedFragment.setArguments(args);
        return feedFragment;
    }

    @Override
    public void setSessionTag(Object sessionTag) {
        mSessionTag = sessionTag;
    }

    @Override
    public Object getSessionTag() {
        return mSessionTag;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = R.layout.zcool_hw_ext_feed_swipe_refresh_fragment;
        // getInt yields 0 when the key is absent, so both 0 and -1 fall back to the default
        // layout.
        int customizeLayout = getArguments().getInt("extra.LAYOUT");
        if (customizeLayout > 0) {
            layout = customizeLayout;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A custom layout may omit the refresh layout, which is why every use of mRefreshLayout
        // checks for null.
        mRefreshLayout = ViewUtil.findViewByID(view, R.id.refresh_layout);
        if (mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onSwipeRefresh();
                }
            });
        }
        mRecyclerView = ViewUtil.findViewByID(view, R.id.recycler_view);
        // The RecyclerView is configured here, before the presenter is created and before any
        // adapter is attached in initLazyData.
        initRecyclerView(mRecyclerView);

        mDefaultPresenter = onCreateFeedPresenter();
        // The reference returned by addAutoCloseRef is the one kept and used from here on.
        mDefaultPresenter = addAutoCloseRef(mDefaultPresenter);
        mDefaultPresenter.postPrepare();
    }

    /**
     * With FEED_RECYCLER_INIT_CLASS set, the named class's static
     * setDefaultInitParams(RecyclerView) is invoked with a null receiver; a missing class or
     * method, or an exception inside it, is rethrown as a RuntimeException and aborts view
     * creation.
     */
    protected void initRecyclerView(RecyclerView recyclerView) {
        Object initClass = getExtraParam("extra.FEED_RECYCLER_INIT_CLASS");
        if (initClass == null) {
            RecyclerViewUtil.setDefaultInitParams(recyclerView);
        } else {
            try {
                // the custom class must provide a static setDefaultInitParams(RecyclerView)
                Class.forName(String.valueOf(initClass))
                        .getMethod("setDefaultInitParams", RecyclerView.class)
                        .invoke(null, recyclerView);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only view-bound objects are dropped; mMemoryCacheData is kept so the next view can
        // restore contents, and onViewCreated makes a new presenter.
        mRefreshLayout = null;
        mRecyclerView = null;
        mFeedAdapter = null;
        mDefaultPresenter = null;
    }

    @Override
    public void initLazyData() {
        // Runs at most once per view: later calls see the adapter, and onDestroyView clears it so
        // the next view gets a new one.
        if (mFeedAdapter == null) {
            mFeedAdapter = createFeedAdapter(mRecyclerView);
        }
    }

    @Override
    public Object getExtraParam(String key) {
        // Yields null when no extra bundle was passed or the key is missing.
        Bundle extraParams = getArguments().getBundle("extra.EXTRA_PARAMS");
        return extraParams != null ? extraParams.get(key) : null;
    }

    protected FeedAdapter createFeedAdapter(RecyclerView recyclerView) {
        if (mDefaultPresenter != null) {
            // A fresh presenter would otherwise have no next url, hasMoreData would be false, and
            // a restored list could not page any further.
            mDefaultPresenter.setNextUrl(mMemoryCacheData.mNextUrl);
        }
        // drop any cached load-more item
        mMemoryCacheData.mSparseArrayCompat.remove(FeedAdapter.GROUP_MORE);

        // The adapter is built on the cached group contents, minus the load-more group removed
        // above.
        FeedAdapter feedAdapter = createFeedAdapter(mMemoryCacheData.mSparseArrayCompat, recyclerView);

        feedAdapter.setLoadMoreListener(new FeedAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The listener can still fire after onDestroyView cleared the presenter, hence the
                // check.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.loadMore();
                }
            }
        });

        feedAdapter.setFeedFragment(this);
        feedAdapter.setAutoEditorDrawingCommentsHostProxy(this);

        recyclerView.setAdapter(feedAdapter);

        // restore the cached scroll position
        if (mMemoryCacheData.mScrollAdapterPosition > 0) {
            // Position 0 needs no scroll, and NO_POSITION (-1) from getChildAdapterPosition is
            // also filtered out by the greater-than-zero test.
            recyclerView.scrollToPosition(mMemoryCacheData.mScrollAdapterPosition);
        }

        return feedAdapter;
    }

    /**
     * With FEED_ADAPTER_CLASS set, the first entry of getConstructors() receives (contentList,
     * recyclerView). Reflection does not fix that order, so the dependable form is a FeedAdapter
     * subclass with exactly one public constructor of that signature. Failures become
     * RuntimeExceptions.
     */
    protected FeedAdapter createFeedAdapter(SparseArrayCompat contentList, RecyclerView recyclerView) {
        Object feedAdapterClass = getExtraParam("extra.FEED_ADAPTER_CLASS");
        FeedAdapter feedAdapter;
        if (feedAdapterClass == null) {
            feedAdapter = new FeedAdapter(contentList, recyclerView);
        } else {
            try {
                // the first public constructor must be xxx(SparseArrayCompat contentList, RecyclerView recyclerView)
                feedAdapter = (FeedAdapter) Class.forName(String.valueOf(feedAdapterClass))
                        .getConstructors()[0]
                        .newInstance(contentList, recyclerView);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }
        return feedAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Exactly one branch runs: a pending drawing-comments result triggers a full swipeRefresh;
        // otherwise invalidateUserInfo has the presenter recheck its foreground state.
        boolean needRefresh = true;

        if (mPendingToRefreshContentFromAutoEditorDrawingComments) {
            needRefresh = false;

            mPendingToRefreshContentFromAutoEditorDrawingComments = false;
            if (mDefaultPresenter != null) {
                mDefaultPresenter.swipeRefresh();
            }
        }

        if (needRefresh) {
            if (mDefaultPresenter != null) {
                mDefaultPresenter.invalidateUserInfo();
            }
        }
    }

    /**
     * Held only in this fragment instance and never written to a Bundle, so it survives view
     * destruction and recreation but not the loss of the fragment. The sparse array starts with
     * room for five groups.
     */
    private static class MemoryCacheData {
        private int mScrollAdapterPosition;

        private String mNextUrl;

        private SparseArrayCompat mSparseArrayCompat = new SparseArrayCompat(5);
    }

    private final MemoryCacheData mMemoryCacheData = new MemoryCacheData();

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag here means only a result recorded after the last onStop can trigger
        // the refresh in onResume.
        mPendingToRefreshContentFromAutoEditorDrawingComments = false;
        saveMemoryCache();
    }

    /**
     * Remembers the first visible adapter position and the next url.
     */
    protected void saveMemoryCache() {
        // With no laid-out children, neither the position nor the next url changes, so the earlier
        // cached values stay. Example: if item 12 is the topmost child, 12 is stored and the
        // rebuilt adapter scrolls back to it.
        if (mRecyclerView != null && mRecyclerView.getChildCount() > 0) {
            View childView = mRecyclerView.getChildAt(0);
            if (childView != null) {
                mMemoryCacheData.mScrollAdapterPosition = mRecyclerView.getChildAdapterPosition(childView);
            }

            if (mDefaultPresenter != null) {
                mMemoryCacheData.mNextUrl = mDefaultPresenter.getNextUrl();
            }
        }
    }

    @Override
    public boolean dispatchAutoEditorDrawingCommentsWithIntent(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_AUTOEDITOR_DRAWING_COMMENTS);
        // Returning true tells the caller the intent was handled; its result comes back in
        // onActivityResult.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUTOEDITOR_DRAWING_COMMENTS) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the paused case records the flag, and onResume then consumes it.
                if (isPaused()) {
                    // refresh on the next onResume
                    if (mDefaultPresenter != null) {
                        mPendingToRefreshContentFromAutoEditorDrawingComments = true;
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible is the only change forwarded. The presenter is null before
        // onViewCreated and after onDestroyView, and it rechecks isForeground itself before
        // acting.
        if (mDefaultPresenter != null) {
            if (isVisibleToUser) {
                mDefaultPresenter.notifyForegroundChanged();
            }
        }
    }

    protected void onSwipeRefresh() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.swipeRefresh();
        }
    }

    /**
     * The class name comes from the arguments set in newInstance. The first public constructor is
     * called with this fragment as the FeedView, so presenter subclasses should declare just that
     * one. Any failure is rethrown as a RuntimeException.
     */
    protected FeedPresenter onCreateFeedPresenter() {
        String feedPresenterClass = getArguments().getString("extra.FEED_PRESENTER_CLASS");
        try {
            // the first public constructor must be xxx(FeedView view)
            return (FeedPresenter) Class.forName(feedPresenterClass)
                    .getConstructors()[0]
                    .newInstance(FeedFragment.this);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------------------------------------------------------------------------------------

    public FeedPresenter getFeedPresenter() {
        return mDefaultPresenter;
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    // -------------------- override FeedView ----------------------------------------------------

    @Override
    public void showRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoadMore() {
        if (mFeedAdapter != null) {
            // GROUP_MORE holds the single load-more row. createFeedAdapter removes that group from
            // the cache so a restored list never starts with a stale row.
            mFeedAdapter.replaceFeedDataWithAutoNotify(FeedAdapter.GROUP_MORE, Arrays.asList(1));
        }
    }

    @Override
    public void hideLoadMore() {
        if (mFeedAdapter != null) {
            mFeedAdapter.clearFeedDataWithAutoNotify(FeedAdapter.GROUP_MORE);
        }
    }

    @Override
    public void appendFeedData(int group, List data) {
        if (mFeedAdapter != null) {
            mFeedAdapter.appendFeedDataWithAutoNotify(group, data);
        }
    }

    @Override
    public void setFeedData(int group, List data) {
        if (mFeedAdapter != null) {
            mFeedAdapter.replaceFeedDataWithAutoNotify(group, data);
        }
    }

    @Override
    public boolean isForeground() {
        // A paused or unavailable fragment, or one without a view, is never foreground.
        if (isPaused() || !isAvailable()) {
            return false;
        }

        View view = getView();
        if (view == null) {
            return false;
        }

        ViewParent viewParent = view.getParent();
        if (App.getBuildConfigAdapter().isDebug()) {
            CommonLog.d(TAG + " isForeground viewParent " + viewParent);
        }

        // Inside a ViewPager whose adapter implements ForegroundStatusHost, the adapter decides;
        // under any other parent the fragment counts as foreground.
        if (viewParent instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) viewParent;
            // inside a ViewPager the adapter may decide which page is in the foreground
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter instanceof ForegroundStatusHost) {
                return ((ForegroundStatusHost) adapter).isForeground(this);
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public boolean hasInitValue() {
        // Only master content counts as initial data, while isEmpty also treats header content as
        // non-empty.
        return mFeedAdapter == null ? false : mFeedAdapter.hasMasterContent();
    }

    @Override
    public boolean isEmpty() {
        if (mFeedAdapter != null) {
            if (mFeedAdapter.hasHeaderContent()) {
                return false;
            }
            if (mFeedAdapter.hasMasterContent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The tip becomes the sole item of group 10 and replaces its previous contents. An EMPTY_TEXT
     * extra overrides the default text through String.valueOf.
     */
    @Override
    public void showEmptyView() {
        String tip = "\u6ca1\u6709\u76f8\u5173\u5185\u5bb9";

        Object extraTip = getExtraParam("extra.EMPTY_TEXT");
        if (extraTip != null) {
            tip = String.valueOf(extraTip);
        }

        setFeedData(10, Arrays.asList(tip));
    }

    @Override
    public void hideEmptyView() {
        // Undoes showEmptyView by replacing the same group 10 with null.
        setFeedData(10, null);
    }
    // ---------------------------------------------------------------------------------------------

}
