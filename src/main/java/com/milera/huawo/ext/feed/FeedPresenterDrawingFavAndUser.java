/*
 * Adds a user list to the favourites feed. Each initial load starts two independent requests. The
 * user list is kept in a subscription holder, while the inherited favourites load's subscription
 * is returned to the caller. Users go straight to the view under code 450, outside the paged data,
 * and errors on that request are swallowed, so the favourites still appear without them.
 */
package com.milera.huawo.ext.feed;

import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.MessageResponse;
import com.milera.huawo.ext.api.entity.User;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的收藏列表(包含推荐用户)
 */
public class FeedPresenterDrawingFavAndUser extends FeedPresenterDrawingFav {

    private static final String TAG = "FeedPresenterDrawingFavAndUser";

    public FeedPresenterDrawingFavAndUser(FeedView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        // The parent's hook must run as well, to fill the parent's own private fields that the
        // inherited favourites load uses.
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    protected Subscription createInitDataSubscription() {
        // Started before the favourites request and never returned, so the caller controls only
        // the favourites subscription; the user request is held by mDefaultSubscriptionHolder.
        loadAndReplaceUsers();
        return super.createInitDataSubscription();
    }

    private void loadAndReplaceUsers(){
        mDefaultSubscriptionHolder.setSubscription(
                mDefaultApiService.userList(mSessionManager.getAuth())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse<MessageResponse<User>>>() {
                            @Override
                            public void onCompleted() {

                            }

                            // Left empty, so errors end the user load silently; this includes the
                            // validation exception thrown in onNext, which RxJava routes here.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(ApiResponse<MessageResponse<User>> response) {
                                try {
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new SimpleMessageException("没有找到推荐用户");
                                }

                                List<User> userList = response.response.results;
                                // Null or empty results are never passed on, so the view keeps any
                                // users it already shows.
                                if (userList != null && userList.size() > 0) {
                                    replaceUsers(userList);
                                }
                            }
                        })
        );
    }

    private void replaceUsers(List<User> userList) {
        FeedView view = getView();
        // The view can be null here, in which case the users are dropped instead of being
        // delivered.
        if (view != null) {
            view.setFeedData(450, userList);
        }
    }

}
