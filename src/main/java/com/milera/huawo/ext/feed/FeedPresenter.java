/*
 * Base for paged feed presenters: subclasses supply the first-page and next-page Subscriptions and
 * report back through the load-completed and load-error hooks and through setFeedData or
 * appendFeedData. Every load is gated by the FeedView's isForeground, and the stored next url
 * decides whether more pages exist. Both kinds of load are handed to the same SubscriptionHolder.
 * The session tag helper created in onInitBackground calls back onSessionTagChanged, which
 * triggers a full refresh.
 */
package com.milera.huawo.ext.feed;

import android.text.TextUtils;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.NotAvailableException;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

import java.util.List;

import rx.Subscription;

public abstract class FeedPresenter extends BasePresenter<FeedView> implements SessionManager.SessionTagHelper.OnSessionTagChangedListener {

    private static final String TAG = "FeedPresenter";

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    /**
     * Keeps loadMoreData from starting overlapping requests. Only loadMoreData sets it, and
     * refreshes, completions and errors clear it.
     */
    private boolean mMoreLoading;

    /**
     * Null or empty means there are no further pages, as tested by hasMoreData.
     */
    private String mNextUrl;

    private EventTag mEventClick = EventTag.newTag();

    private SessionManager.SessionTagHelper mSessionTagHelper;

    public FeedPresenter(FeedView view) {
        super(view);
    }

    /**
     * The first check skips the work at once. After sleeping about 60 ms on a background thread,
     * foreground is checked again on the UI thread, so a view that stops being foreground within
     * that delay is skipped.
     */
    public void notifyForegroundChanged() {
        if (!isForeground()) {
            return;
        }

        // wait a short moment, then check again on the ui thread
        Threads.postBackground(new Runnable() {
            @Override
            public void run() {
                Threads.sleepQuietly(60L);
                Threads.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (!isForeground()) {
                            return;
                        }

                        FeedPresenter.this.notifyForegroundChangedInternal();
                    }
                });
            }
        });
    }

    private void notifyForegroundChangedInternal() {
        FeedView feedView = getView();
        if (feedView == null) {
            return;
        }

        // With no content yet, the view is asked to build its adapter, which may restore cached
        // groups. If the view is still empty, a full refresh runs; otherwise only the session tag
        // is validated.
        if (!hasInitValue()) {
            feedView.initLazyData();
            if (!hasInitValue()) {
                swipeRefresh();
            } else {
                if (mSessionTagHelper != null) {
                    mSessionTagHelper.validate();
                }
            }
        } else {
            if (mSessionTagHelper != null) {
                mSessionTagHelper.validate();
            }
        }
    }

    public void invalidateUserInfo() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                FeedView view = getView();
                if (view == null) {
                    return;
                }

                notifyForegroundChanged();
            }
        });
    }

    protected boolean isForeground() {
        FeedView view = getView();
        if (view == null) {
            return false;
        }
        return view.isForeground();
    }

    protected boolean hasInitValue() {
        FeedView view = getView();
        if (view == null) {
            return false;
        }
        return view.hasInitValue();
    }

    /**
     * Lets subclasses abort work with NotAvailableException when the view is not foreground.
     */
    protected void mustForegroundOrThrow() {
        if (!isForeground()) {
            throw new NotAvailableException("not foreground now.");
        }
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();

        mSessionTagHelper = new SessionManager.SessionTagHelper(mSessionManager, this);

        FeedView view = getView();
        if (view != null) {
            Object sessionTag = view.getSessionTag();
            if (sessionTag != null) {
                mSessionTagHelper.setSessionTag(sessionTag);
            }
            // The tag is written back even when null, so view and helper agree.
            view.setSessionTag(sessionTag);
        }
    }

    @Override
    public void onPrepared() {
        notifyForegroundChanged();
    }

    public void setNextUrl(String nextUrl) {
        mNextUrl = nextUrl;
    }

    public String getNextUrl() {
        return mNextUrl;
    }

    public boolean hasMoreData() {
        // For example, null and "" both mean no more data.
        return !TextUtils.isEmpty(mNextUrl);
    }

    public void swipeRefresh() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                loadInitData();
            }
        });
    }

    public void loadMore() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        });
    }

    private void loadInitData() {
        // A refresh resets the load-more flag so a later loadMore is not blocked, and hides the
        // load-more row first.
        setMoreLoading(false);

        FeedView view = getView();
        if (view == null) {
            return;
        }
        view.hideLoadMore();

        // Off screen, the spinner is stopped and nothing is loaded.
        if (!isForeground()) {
            setMoreLoading(false);
            view.hideRefresh();
            return;
        }

        view.showRefresh();

        if (mSessionTagHelper != null) {
            // The view receives the helper's current tag before loading, so a presenter created
            // later reads it back in onInitBackground.
            view.setSessionTag(mSessionTagHelper.getSessionTag());
        }

        hideEmptyTipContent();

        Subscription s = createInitDataSubscription();
        mDefaultSubscriptionHolder.setSubscription(s);
    }

    protected abstract Subscription createInitDataSubscription();

    protected void onInitDataLoadCompleted() {
        setMoreLoading(false);

        FeedView view = getView();
        if (view == null) {
            return;
        }

        view.hideRefresh();
        // The empty view is decided only after loading. For example, with no header and no master
        // content the view reports empty and shows its tip.
        showEmptyTipContent();
    }

    protected void showEmptyTipContent() {
        FeedView view = getView();
        if (view == null) {
            return;
        }
        if (view.isEmpty()) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    protected void hideEmptyTipContent() {
        FeedView view = getView();
        if (view == null) {
            return;
        }

        view.hideEmptyView();
    }

    protected void onInitDataLoadError(Throwable throwable) {
        // A null throwable is replaced, and the trace printed, only in debug builds.
        if (App.getBuildConfigAdapter().isDebug()) {
            if (throwable == null) {
                throwable = new NotAvailableException("throwable is null");
            }
            throwable.printStackTrace();
        }
        setMoreLoading(false);

        FeedView view = getView();
        if (view == null) {
            return;
        }

        view.hideRefresh();
        ToastUtil.showDefaultNetworkThrowableMessage(throwable);
    }

    public void setMoreLoading(boolean moreLoading) {
        mMoreLoading = moreLoading;
    }

    public boolean isMoreLoading() {
        return mMoreLoading;
    }

    private void loadMoreData() {
        // In order: skip if a page is already loading, stop the refresh spinner, require
        // foreground and a next url, then show the load-more row, set the flag and start the
        // subscription.
        if (isMoreLoading()) {
            return;
        }

        FeedView view = getView();
        if (view == null) {
            return;
        }

        view.hideRefresh();

        if (!isForeground()) {
            setMoreLoading(false);
            view.hideLoadMore();
            return;
        }

        if (!hasMoreData()) {
            view.hideLoadMore();
            return;
        }

        view.showLoadMore();

        setMoreLoading(true);
        Subscription subscription = createMoreDataSubscription();
        mDefaultSubscriptionHolder.setSubscription(subscription);
    }

    protected abstract Subscription createMoreDataSubscription();

    protected void onMoreDataLoadComplete() {
        setMoreLoading(false);
        FeedView view = getView();
        if (view == null) {
            return;
        }
        view.hideLoadMore();
    }

    protected void onMoreDataLoadError(Throwable throwable) {
        if (App.getBuildConfigAdapter().isDebug()) {
            if (throwable == null) {
                throwable = new NotAvailableException("throwable is null");
            }
            throwable.printStackTrace();
        }
        setMoreLoading(false);

        FeedView view = getView();
        if (view == null) {
            return;
        }

        view.hideLoadMore();
    }

    /**
     * The next url is stored only while a view is attached; passing null or "" ends paging,
     * because hasMoreData then returns false.
     */
    protected void appendFeedData(int group, List listData, String nextUrl) {
        FeedView view = getView();
        if (view != null) {
            setNextUrl(nextUrl);
            view.appendFeedData(group, listData);
        }
    }

    protected void setFeedData(int group, List listData, String nextUrl) {
        FeedView view = getView();
        if (view != null) {
            setNextUrl(nextUrl);
            view.setFeedData(group, listData);
        }
    }

    @Override
    public void onSessionTagChanged() {
        FeedView view = getView();
        if (view == null) {
            return;
        }

        CommonLog.d(TAG + " onSessionTagChanged try swipeRefresh");
        // Any session tag change reloads the feed from its first page.
        swipeRefresh();
    }
}
