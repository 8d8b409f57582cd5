/*
 * Loads the play data for the view's play id and routes the view's button clicks back to it.
 * Services and the subscription holder are set in onInitBackground, and onPrepared relies on them.
 * onPrepared shows loading, requests the play info with the session auth on an IO thread, and back
 * on the main thread passes drawData to the view. On error it hides loading and shows a toast.
 * Each click handler waits for init through runAfterInit and acts only when the shared click tag's
 * mark returns true.
 */
package com.milera.huawo.module.drawingplayer;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.PlayInfoResponse;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DrawingPlayerPresenter extends BasePresenter<DrawingPlayerView> {

    /**
     * One tag shared by every click handler, so all buttons pass through the same mark check.
     */
    private final EventTag mEventClick = EventTag.newTag();
    private SubscriptionHolder mDefaultSubscriptionHolder;
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;

    public DrawingPlayerPresenter(DrawingPlayerView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPlayerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.dispatchBack();
                }
            }
        });
    }

    @Override
    public void onPrepared() {
        DrawingPlayerView view = getView();
        // Without a view there is nothing to show or play, so no request is made.
        if (view == null) {
            return;
        }

        view.showLoading();
        int playId = view.getPlayId();
        // The request runs on Schedulers.io, and results come back on the Android main thread
        // because every callback touches the view.
        mDefaultSubscriptionHolder.setSubscription(
                mDefaultApiService.drawingPlayInfo(playId, mSessionManager.getAuth())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse<PlayInfoResponse>>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                DrawingPlayerView view = getView();
                                if (view != null) {
                                    view.hideLoading();

                                    if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                        ToastUtil.showMessage("没有找到可播放数据, 请稍后再试");
                                    }
                                }
                            }

                            @Override
                            public void onNext(ApiResponse<PlayInfoResponse> response) {
                                DrawingPlayerView view = getView();
                                if (view != null) {
                                    AvailableUtil.mustAvailable(DrawingPlayerPresenter.this);

                                    try {
                                        // RxJava's subscribe wraps this subscriber, so the
                                        // SimpleMessageException thrown here on a failed
                                        // validation is routed to onError. There loading is hidden
                                        // and a toast is shown.
                                        response.validateOrThrow();
                                    } catch (Validator.ValidateException e) {
                                        throw new SimpleMessageException("没有找到可播放数据");
                                    }

                                    // The response's drawData string is the data source handed to
                                    // the view's play.
                                    play(response.response.drawData);
                                }
                            }
                        }));
    }

    /**
     * Hides loading only when the view reports it could not play; here that means its player view
     * is missing.
     */
    private void play(String dataSource) {
        DrawingPlayerView view = getView();
        if (view != null) {
            if (!view.play(dataSource)) {
                view.hideLoading();
            }
        }
    }

    public void onActionNextSpeedClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPlayerView view = getView();
                // Only this handler passes 50L to mark; the others use the default form.
                if (view != null && getSimpleEventTag().mark(mEventClick, 50L)) {
                    view.toNextSpeed();
                }
            }
        });
    }

    public void onActionSlowerClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPlayerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.playSlower();
                }
            }
        });
    }

    public void onActionFasterClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPlayerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    view.playFaster();
                }
            }
        });
    }

    /**
     * selected is the button state captured at tap time: true (playing) pauses and false resumes.
     */
    public void onActionPlayPauseClick(final boolean selected) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingPlayerView view = getView();
                if (view != null && getSimpleEventTag().mark(mEventClick)) {
                    if (selected) {
                        view.playPause();
                    } else {
                        view.playResume();
                    }
                }
            }
        });
    }

}
