/*
 * Loads the signed-in user's OrdersRewardOffered entries into a paged feed run by FeedPresenter.
 * onInitBackground resolves the API service and session singletons that both subscription
 * factories read, so it has to run before either factory. createInitDataSubscription fetches the
 * first page with the session auth and replaces the feed through setFeedData.
 * createMoreDataSubscription fetches the page at getNextUrl and appends it. Both requests run on
 * the io scheduler and deliver on the Android main thread, where each response is checked,
 * validated and handed to the base class.
 */
package com.milera.huawo.module.orders.sub.rewardofferedmine;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedView;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedPresenterSubOrdersRewardOfferedMine extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersRewardOfferedMine";
    /**
     * Null until onInitBackground assigns it, and both subscription factories dereference it.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    public FeedPresenterSubOrdersRewardOfferedMine(FeedView feedView) {
        super(feedView);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // Only the auth token is sent for the first page, and observeOn makes every callback below
        // run on the UI thread, so the feed and view are only touched from there.
        return mDefaultApiService.getMineRewardOfferedList(mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrdersRewardOffered>>>() {
                    @Override
                    public void onCompleted() {
                        onInitDataLoadCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onInitDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrdersRewardOffered>> response) {
                        // Any exception thrown in onNext, including from these checks, is caught
                        // by the SafeSubscriber that subscribe wraps around this subscriber and
                        // passed to onError, so it ends in onInitDataLoadError instead of
                        // crashing.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersRewardOfferedMine.this);
                        mustForegroundOrThrow();
                        // The whole response is serialized to JSON only in debug builds, so
                        // release builds skip that cost.
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }
                        // 570 is passed unchanged as the first argument, the same value the append
                        // path gives appendFeedData.
                        setFeedData(570, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Read once, so the request targets the URL that was current when the subscription was
        // created.
        final String nextUrl = getNextUrl();
        return mDefaultApiService.getMineRewardOfferedListWithUrl(nextUrl, mSessionManager.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<MessageResponse<OrdersRewardOffered>>>() {
                    @Override
                    public void onCompleted() {
                        onMoreDataLoadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onMoreDataLoadError(e);
                    }

                    @Override
                    public void onNext(ApiResponse<MessageResponse<OrdersRewardOffered>> response) {
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersRewardOfferedMine.this);
                        mustForegroundOrThrow();
                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }
                        // Adds this page after the existing items, and a failure on this path is
                        // reported through onMoreDataLoadError.
                        appendFeedData(570, response.response.results, response.response.next);
                    }
                });
    }

}
