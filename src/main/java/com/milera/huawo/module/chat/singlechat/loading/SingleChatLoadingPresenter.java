/*
 * Fetches the target user's profile and decides whether a chat can start. onInitBackground gets
 * the session, API service and a subscription holder. Once prepared it runs doRefresh, and refresh
 * repeats it on swipe. doRefresh shows the spinner and requests getUserInfo with the session auth
 * on an IO thread, with results delivered on the main thread. A valid response with an id and
 * Huanxin credentials is stored in HuanxinManager and passed to the view's startChat. Other
 * outcomes end in onError.
 */
package com.milera.huawo.module.chat.singlechat.loading;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.api.entity.UserResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SingleChatLoadingPresenter extends BasePresenter<SingleChatLoadingView> {

    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mSubscriptionHolder;
    private SessionManager mSessionManager;

    private final EventTag mEventClick = EventTag.newTag();

    public SingleChatLoadingPresenter(SingleChatLoadingView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        // The first load starts automatically when the presenter is prepared, with no user action.
        doRefresh();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SingleChatLoadingView view = getView();
                // Same gated back dispatch as the chat activity's presenter.
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void refresh() {
        // Waiting for initialization guarantees mDefaultApiService and mSubscriptionHolder are set
        // before doRefresh uses them.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                doRefresh();
            }
        });
    }

    private void doRefresh() {
        // If the view is gone, nothing is requested.
        SingleChatLoadingView view = getView();
        if (view != null) {
            view.showRefresh();
            final int userId = view.getTargetUserId();
            // The request runs on Schedulers.io() and callbacks arrive on the Android main thread,
            // so they can touch the view directly.
            mSubscriptionHolder.setSubscription(mDefaultApiService.getUserInfo(
                    userId,
                    mSessionManager.getAuth()
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ApiResponse<UserResponse>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            SingleChatLoadingView view = getView();
                            if (view != null) {
                                // Falls back to a generic failure toast when the network helper
                                // shows nothing for this throwable.
                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("加载失败，请稍候再试");
                                }
                                view.hideRefresh();
                            }
                        }

                        @Override
                        public void onNext(ApiResponse<UserResponse> response) {
                            // Re-reads the view, since it may have been detached while the request
                            // ran.
                            SingleChatLoadingView view = getView();
                            if (view != null) {
                                try {
                                    // Exceptions thrown in onNext, including these
                                    // SimpleMessageExceptions, are routed by RxJava's subscribe
                                    // wrapper to onError above, which toasts and hides the
                                    // spinner.
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    throw new SimpleMessageException("服务器忙");
                                }

                                User user = response.response.user;

                                int userId = user.id;
                                String emId = user.emId;
                                String emPwd = user.emPasswd;

                                // Example: id 42 with emId set but an empty emPasswd fails here,
                                // so the chat never opens and onError handles the exception.
                                if (userId <= 0 || TextUtils.isEmpty(emId) || TextUtils.isEmpty(emPwd)) {
                                    throw new SimpleMessageException("对方版本不支持私信功能");
                                }

                                // The profile is stored in HuanxinManager before the view switches
                                // to the chat fragment.
                                HuanxinManager.getInstance().updateChatUserInfo(user);

                                view.startChat(user);
                            }
                        }
                    })
            );
        }
    }

}
