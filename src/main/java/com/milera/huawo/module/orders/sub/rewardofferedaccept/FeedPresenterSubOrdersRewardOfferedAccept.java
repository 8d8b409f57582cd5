/*
 * Loads the current session's list of accepted reward-offered orders into a feed, page by page.
 * onInitBackground fetches the API service and session singletons, which both subscription
 * builders then use. The first page is requested with the auth token alone and replaces the feed.
 * Later pages use the next URL from getNextUrl and are appended. Each request runs on an IO
 * thread, with its callbacks on the main thread.
 */
package com.milera.huawo.module.orders.sub.rewardofferedaccept;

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

public class FeedPresenterSubOrdersRewardOfferedAccept extends FeedPresenter {

    private static final String TAG = "FeedPresenterSubOrdersRewardOfferedAccept";

    public FeedPresenterSubOrdersRewardOfferedAccept(FeedView view) {
        super(view);
    }

    /**
     * Set in onInitBackground and null before it, while both subscription builders dereference
     * them.
     */
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // Only the auth token identifies the user here. The next URL in the reply is kept by
        // setFeedData for createMoreDataSubscription.
        return mDefaultApiService.getMyAcceptRewardOfferedList(mSessionManager.getAuth())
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
                        // These checks run before the response is touched. An exception thrown in
                        // onNext reaches onError through RxJava's subscriber wrapping, and from
                        // there goes to onInitDataLoadError.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersRewardOfferedAccept.this);
                        FeedPresenterSubOrdersRewardOfferedAccept.this.mustForegroundOrThrow();

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            // A validation failure becomes a SimpleMessageException with a fixed
                            // message in place of the ValidateException.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        setFeedData(570, response.response.results, response.response.next);
                    }
                });
    }

    @Override
    protected Subscription createMoreDataSubscription() {
        // Read once, so the request goes to the URL that is current when the subscription is
        // built.
        final String nextUrl = getNextUrl();
        //noinspection ConstantConditions
        return mDefaultApiService.getMyAcceptRewardOfferedListWithUrl(nextUrl, mSessionManager.getAuth())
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
                        // Only the availability and foreground checks gate this reply; whatever
                        // passes them is validated and appended.
                        AvailableUtil.mustAvailable(FeedPresenterSubOrdersRewardOfferedAccept.this);
                        FeedPresenterSubOrdersRewardOfferedAccept.this.mustForegroundOrThrow();

                        if (App.getBuildConfigAdapter().isDebug()) {
                            CommonLog.d(TAG + " onNext loadInitData " + SimpleGson.getSimpleGson().toJson(response));
                        }
                        try {
                            // A failure is reported the same way as for the first page, except
                            // that it reaches onMoreDataLoadError.
                            response.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            throw new SimpleMessageException("服务器忙");
                        }

                        // Appends with the same 570 the first page uses and stores the reply's
                        // next URL for the following request.
                        appendFeedData(570, response.response.results, response.response.next);
                    }

                });
    }

}
