/*
 * Drives a drawing screen whose view it reaches through getView(). It sets brush and eraser
 * ranges, and it starts the canvas from one of four sources: a stored draft, a reward-offered
 * order checked against the server, an order carrying a deadline, or a plain new draft. When a
 * draft carries a deadline, it counts down to that deadline and force-closes the screen once it
 * passes. It also saves or discards drafts on back, and submits by exporting doodle data and
 * bitmaps and then uploading them. Every click handler is gated by the shared mEventClick tag.
 * Async flows are stored in the single mDefaultSubscriptionHolder, and mShowSmallPhotoPreview
 * decides whether back and submit first restore the small preview.
 */
package com.milera.huawo.module.drawingdoodle;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.AvailableUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.app.ApiBugReporter;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.data.ManualManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.DisplayUtil;
import com.milera.huawo.ext.DrawingUploadHelper;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.DrawingResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAcceptResponse;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedResponse;
import com.milera.huawo.ext.api.entity.Photo;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.brush.EraserBrush;
import com.milera.huawo.ext.doodle.brush.PencilBrush;
import com.milera.huawo.ext.doodle.brush.StrawBrush;
import com.milera.huawo.util.TimeUtil;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every view-touching step re-fetches getView() and stops when it is null, because network, export
 * and timer callbacks can arrive after the view is gone.
 */
public class DrawingDoodlePresenter extends BasePresenter<DrawingDoodleView> {

    private static final String TAG = "DrawingDoodlePresenter";

    /**
     * Keeps at most one CountDownTimer, bound to the deadline of the draft currently on the
     * canvas; each update cancels the old timer before any new one is started.
     */
    private class DraftOutOfDateTimer {

        private CountDownTimer mCountDownTimer;

        private DraftOutOfDateTimer() {
        }

        /**
         * A null draft or an outOfDate of zero or less means no deadline, so the text stays
         * cleared and no timer runs. For example, outOfDate = now + 90000 starts a 90-second timer
         * that ticks once a second.
         */
        private void update(DoodleManager.DraftItem draftItem) {
            // Cancelling first means switching drafts never leaves the previous draft's countdown
            // running or able to close the screen.
            shutdown();

            // Clearing the text here hides a countdown left over from a previous draft that had a
            // deadline.
            showCountDownText(null);

            long outOfDate = 0;

            if (draftItem != null) {
                outOfDate = draftItem.getOutOfDate();
            }

            if (outOfDate > 0) {
                long now = System.currentTimeMillis();
                long timeout = outOfDate - now;
                // A deadline already behind the clock skips the timer, shows the expired text and
                // closes at once.
                if (timeout <= 0) {
                    showCountDownText("时间已过期");
                    dispatchForceCloseWithTimeout();
                } else {
                    // The anonymous CountDownTimer can only capture a final copy of the deadline.
                    final long f_outOfDate = outOfDate;
                    mCountDownTimer = new CountDownTimer(timeout, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // The text is formatted from the absolute deadline rather than from
                            // millisUntilFinished, so each tick shows the time measured against
                            // the current clock.
                            showCountDownText(TimeUtil.formatFutureTimeAsHM(f_outOfDate));
                        }

                        @Override
                        public void onFinish() {
                            showCountDownText("时间已过期");
                            dispatchForceCloseWithTimeout();
                        }
                    };
                    mCountDownTimer.start();
                }
            }
        }

        /**
         * Calling this with no timer running does nothing, so update and showCountDownText can
         * call it freely.
         */
        private void shutdown() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        /**
         * When the view is gone, the timer is cancelled so later ticks stop instead of repeatedly
         * finding no view.
         */
        private void showCountDownText(String text) {
            DrawingDoodleView view = getView();
            if (view == null) {
                shutdown();
                return;
            }

            view.showCountDown(text);
        }
    }

    /**
     * One tag shared by every click handler; a click whose mark call returns false is dropped, so
     * rival buttons are gated together rather than each on its own.
     */
    private final EventTag mEventClick = EventTag.newTag();
    /**
     * These four are fetched in onInitBackground and stay null before it runs.
     */
    private SessionManager mSessionManager;
    private DoodleManager mDoodleManager;
    private ManualManager mManualManager;
    private DefaultApiService mDefaultApiService;
    /**
     * Every network flow is stored here through setSubscription, and the save, submit and restore
     * flows pass it null before starting their own work.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;

    /**
     * Also seeds mEraserColor, so the deprecated eraser paints in the canvas background color.
     */
    private int mDoodleBackgroundColor = 0xfff1f1f1; // 默认画板背景颜色是浅灰色
    private float mMaxBrushSize;
    private float mMinBrushSize;
    private float mMaxEraserSize;
    private float mMinEraserSize;
    private float mBrushSize;
    private int mBrushColor;
    private int mBrushAlpha;
    private float mEraserSize;
    /**
     * The eraser color and alpha fields are read only by setBrushWithEraser.
     */
    @Deprecated
    private int mEraserColor;
    @Deprecated
    private int mEraserAlpha;
    /**
     * True means the small photo preview is shown; false is the enlarged state that back and
     * submit first undo.
     */
    private boolean mShowSmallPhotoPreview = true;
    /**
     * Set once by onManualEvnPrepared; shownOneManual shows nothing until it is true.
     */
    private boolean mManualEvnPrepared;
    private final DraftOutOfDateTimer mDraftOutOfDateTimer = new DraftOutOfDateTimer();

    public DrawingDoodlePresenter(DrawingDoodleView view) {
        super(view);
    }

    /**
     * Runs before onPrepared and fills every manager reference and brush default it relies on.
     */
    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDoodleManager = DoodleManager.getInstance();
        mManualManager = ManualManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();

        // The maximum brush size scales with screen width. For example, a real width of 1080 gives
        // 1080 / 7 ≈ 154.29, and the range becomes 1 to 154.29.
        mMaxBrushSize = DisplayUtil.getScreenRealSize().x / 7f;
        mMinBrushSize = 1;
        mMaxEraserSize = mMaxBrushSize;
        mMinEraserSize = mMinBrushSize;

        mBrushSize = 10;
        // The default brush is opaque black, with alpha 0xff = 255 kept separately from the RGB.
        mBrushColor = 0xff000000;
        mBrushAlpha = 0xff;

        mEraserSize = 20;
        mEraserColor = mDoodleBackgroundColor;
        mEraserAlpha = 0xff;
    }

    /**
     * Order matters: the background, recent colors, a cleared countdown and the pencil brush are
     * set up before the draft decision. The waiting dialog opened here is closed later by
     * whichever start path runs.
     */
    @Override
    public void onPrepared() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        view.setDoodleBackgroundColor(mDoodleBackgroundColor);
        view.setRecentColors(mDoodleManager.getRecentColorsAsList());
        mDraftOutOfDateTimer.update(null);
        setBrushWithPencil();

        view.showWaitingDialog("初始化中,请稍后..");

        // When a draft is handed to the view, continueInit is deferred. It runs after the user
        // deletes the draft through dispatchDeleteDraft; restoring goes through
        // dispatchRestoreDraft instead.
        if (!tryLoadDraft()) {
            continueInit();
        }
    }

    /**
     * Returns true only when the current user has a stored draft and the view accepted it; a
     * refusal from the view falls back to continueInit.
     */
    private boolean tryLoadDraft() {
        DoodleManager.DraftItem draftItem = mDoodleManager.getDraft(mSessionManager.getUserId());
        return draftItem != null && dispatchDraftFound(draftItem);

    }

    /**
     * The ids are checked in a fixed order: a positive rewardOfferedId wins even when
     * yuehuaOrderId is also positive, and zero or negative ids count as absent, so both zero
     * yields a plain draft.
     */
    private void continueInit() {
        final DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        final int rewardOfferedId = view.getRewardOfferedId();
        final int yuehuaOrderId = view.getYuehuaOrderId();
        final long yuehuaExpire = view.getYuehuaExpire();
        if (rewardOfferedId > 0) {
            validateRewardOfferedOrder(rewardOfferedId);
        } else if (yuehuaOrderId > 0) {
            // yuehuaExpire becomes the draft deadline that DraftOutOfDateTimer counts down to. The
            // view takes the draft first, so a deadline already past closes the screen at once.
            DoodleManager.DraftItem newOrderDraftItem = DoodleManager.DraftItem.with(
                    mSessionManager.getUserId(),
                    view.getPhotoId(),
                    view.getPhotoUrl(),
                    yuehuaOrderId,
                    yuehuaExpire
            );
            view.setDoodleData(newOrderDraftItem, null);
            // update runs after setDoodleData here, so an expired deadline is checked against a
            // view that already holds this draft.
            mDraftOutOfDateTimer.update(newOrderDraftItem);
            dispatchPreviewShown();
            view.hideWaitingDialog();
        } else {
            // This path starts a draft from just the user, photo id and photo URL, with no order
            // id or deadline argument.
            DoodleManager.DraftItem newDraftItem = DoodleManager.DraftItem.with(
                    mSessionManager.getUserId(),
                    view.getPhotoId(),
                    view.getPhotoUrl()
            );
            mDraftOutOfDateTimer.update(newDraftItem);
            view.setDoodleData(newDraftItem, null);
            dispatchPreviewShown();
            view.hideWaitingDialog();
        }
    }

    /**
     * Fetches the order detail, validates it and caches it, then either reuses the user's
     * in-progress acceptance or accepts the order now. The view is set up on the main thread, and
     * any failure ends in an exit dialog.
     */
    private void validateRewardOfferedOrder(final int rewardOfferedId) {
        final DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        view.showWaitingDialog("揭榜信息校验中...");

        // A one-element array lets the anonymous step functions store the detail, because onNext
        // later receives only the acceptance and still needs the detail's photo and expiry.
        final OrdersRewardOffered[] ordersRewardOfferedCache = new OrdersRewardOffered[]{null};
        mDefaultSubscriptionHolder.setSubscription(mDefaultApiService.getOrdersRewardOfferedDetail(rewardOfferedId, mSessionManager.getAuth())
                .flatMap(new Func1<ApiResponse<OrdersRewardOfferedResponse>, Observable<OrdersRewardOffered>>() {
                    @Override
                    public Observable<OrdersRewardOffered> call(ApiResponse<OrdersRewardOfferedResponse> apiResponse) {
                        try {
                            // A failed validation becomes a SimpleMessageException carrying the
                            // server's message if it is non-empty, otherwise the generic busy
                            // text; thrown inside flatMap, it reaches onError.
                            apiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            OrdersRewardOfferedResponse ordersRewardOfferedResponse = apiResponse.response;
                            if (ordersRewardOfferedResponse != null && !TextUtils.isEmpty(ordersRewardOfferedResponse.message)) {
                                throw new SimpleMessageException(ordersRewardOfferedResponse.message);
                            }

                            throw new SimpleMessageException("服务器忙，请稍候再试");
                        }

                        OrdersRewardOffered ordersRewardOffered = apiResponse.response.ordersRewardOffered;
                        ordersRewardOfferedCache[0] = ordersRewardOffered;
                        return Observable.just(ordersRewardOffered);
                    }
                })
                .flatMap(new Func1<OrdersRewardOffered, Observable<OrdersRewardOfferedAccept>>() {
                    @Override
                    public Observable<OrdersRewardOfferedAccept> call(final OrdersRewardOffered ordersRewardOffered) {
                        // A non-null result means this user already has an ongoing acceptance, so
                        // accepting again is skipped and that acceptance is used directly.
                        OrdersRewardOfferedAccept orderRewardOfferedAccept = ordersRewardOffered.getAcceptMineIng();
                        if (orderRewardOfferedAccept != null) {
                            // 存在进行中的订单
                            return Observable.just(orderRewardOfferedAccept);
                        } else {
                            // 不存在进行中的订单, 则接受榜单
                            return mDefaultApiService.acceptRewardOffered(rewardOfferedId, mSessionManager.getAuth())
                                    .flatMap(new Func1<ApiResponse<OrdersRewardOfferedAcceptResponse>, Observable<OrdersRewardOfferedAccept>>() {
                                        @Override
                                        public Observable<OrdersRewardOfferedAccept> call(ApiResponse<OrdersRewardOfferedAcceptResponse> apiResponse) {
                                            try {
                                                apiResponse.validateOrThrow();
                                            } catch (Validator.ValidateException e) {
                                                OrdersRewardOfferedAcceptResponse acceptResponse = apiResponse.response;
                                                if (acceptResponse != null && !TextUtils.isEmpty(acceptResponse.message)) {
                                                    throw new SimpleMessageException(acceptResponse.message);
                                                }

                                                throw new SimpleMessageException("服务器忙，请稍候再试");
                                            }

                                            // 刷新 sessionTag
                                            mSessionManager.refreshMemorySessionTag();

                                            return Observable.just(apiResponse.response.ordersRewardAccepted);
                                        }
                                    });
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrdersRewardOfferedAccept>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DrawingDoodleView v = getView();
                        if (v == null) {
                            return;
                        }

                        // Element 0 starts as the busy text and is passed to the helper as a
                        // holder; whatever it holds after that call is shown in the exit dialog.
                        String[] errorMessage = new String[]{"服务器忙，请稍候再试"};
                        ToastUtil.getDefaultNetworkThrowableMessage(e, errorMessage);
                        // An exit dialog rather than a toast, since with no valid acceptance there
                        // is no order to draw for.
                        v.showExitMessageDialog(errorMessage[0]);
                        v.hideWaitingDialog();
                    }

                    @Override
                    public void onNext(OrdersRewardOfferedAccept ordersRewardOfferedAccept) {
                        DrawingDoodleView v = getView();
                        if (v == null) {
                            return;
                        }

                        dispatchShowOrderRewardOfferedAccept(ordersRewardOfferedCache[0], ordersRewardOfferedAccept);
                        v.hideWaitingDialog();
                    }
                }));
    }

    /**
     * Builds the draft from the order's photo and its expiry time in milliseconds, together with
     * the acceptance id and its reward-offered id. The view gets the draft before the timer
     * starts, so an already-past expiry closes the screen at once. Returns false only when the
     * view is gone.
     */
    private boolean dispatchShowOrderRewardOfferedAccept(OrdersRewardOffered ordersRewardOffered, OrdersRewardOfferedAccept ordersRewardOfferedAccept) {
        DrawingDoodleView v = getView();
        if (v == null) {
            return false;
        }

        // 接榜订单
        DoodleManager.DraftItem draftItem = DoodleManager.DraftItem.with(
                mSessionManager.getUserId(),
                ordersRewardOffered.PhotoId,
                ordersRewardOffered.getPhotoUrl(),
                ordersRewardOfferedAccept.id,
                ordersRewardOfferedAccept.RewardOfferedId,
                ordersRewardOffered.expire.getTime()
        );

        v.setDoodleData(draftItem, null);
        dispatchPreviewShown();
        mDraftOutOfDateTimer.update(draftItem);

        return true;
    }

    /**
     * The view decides whether to offer the draft; its result decides whether onPrepared goes on
     * to continueInit.
     */
    private boolean dispatchDraftFound(DoodleManager.DraftItem draftItem) {
        DrawingDoodleView v = getView();
        if (v == null) {
            return false;
        }

        return v.dispatchDraftFound(draftItem);
    }

    /**
     * Rebuilds the pencil from the current fields, which picks up any color and alpha that
     * onStrawColorChanged stored while the straw was active.
     */
    public void finishStraw() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                setBrushWithPencil();
            }
        });
    }

    private void setBrushWithStraw() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        // A new StrawBrush is created on each call, so it keeps nothing between uses.
        view.setBrush(new StrawBrush());
    }

    public int getBrushColor() {
        return mBrushColor;
    }

    private void setBrushWithPencil() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        // Every size, alpha or color change rebuilds the pencil from the three fields, so those
        // fields are the only place the brush settings live.
        view.setBrush(new PencilBrush(mBrushColor, mBrushSize, mBrushAlpha));
    }

    @Deprecated
    private void setBrushWithEraser() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        view.setBrush(new EraserBrush(mEraserColor, mEraserSize, mEraserAlpha));
    }

    /**
     * Uses mark without a second argument, unlike the dialog and toolbar handlers, which pass 50.
     */
    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                dispatchBack();
            }
        });
    }

    /**
     * Back is handled in order: an enlarged preview shrinks first, then an open color picker
     * closes, then an expired draft is deleted and the screen exits. Only after those does the
     * canvas get checked: with nothing drawn the screen just leaves, otherwise the user is asked
     * whether to save the draft. Returns true whenever a view exists.
     */
    private boolean dispatchBack() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        if (dispatchBackPhotoPreviewStatus()) {
            // do nothing
        } else if (view.isColorPickShown()) {
            view.hideColorPick();
        } else if (dispatchForceCloseWithTimeout()) {
            // do nothing
        } else {
            // The content check answers through a callback, so the view is looked up again inside
            // it.
            view.checkHasDrawContent(false, new DrawingDoodleView.OnCheckDrawContentListener() {
                @Override
                public void onCheckDrawContent(boolean hasDrawContent) {
                    DrawingDoodleView view = getView();
                    if (view == null) {
                        return;
                    }

                    if (!hasDrawContent) {
                        // 没有绘制内容
                        view.dispatchBack();
                    } else {
                        // 可能有绘制内容
                        dispatchConfirmSaveDraftOrGiveUp();
                    }
                }
            });
        }

        return true;
    }

    private boolean dispatchConfirmSaveDraftOrGiveUp() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        // The dialog's buttons lead back to onSaveDraftConfirmDialogSaveClick or
        // onSaveDraftConfirmDialogDeleteClick with the draft item.
        view.showSaveDraftConfirmDialog();
        return true;
    }

    public void onSaveDraftConfirmDialogSaveClick(final DoodleManager.DraftItem draftItem) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchSaveDraftAndClose(draftItem);
            }
        });
    }

    /**
     * Exports the canvas data asynchronously and saves it under the given draft item before
     * leaving. If the view is gone when the data arrives, nothing is saved and the loading dialog
     * stays.
     */
    private boolean dispatchSaveDraftAndClose(final DoodleManager.DraftItem draftItem) {
        final DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }
        view.showSaveDraftLoadingDialog();
        mDefaultSubscriptionHolder.setSubscription(null);
        view.exportDoodleData(new DrawingDoodleView.OnLoadDoodleDataListener() {
            @Override
            public void onDoodleDataLoad(DoodleData doodleData) {
                DrawingDoodleView v = getView();
                if (v == null) {
                    return;
                }

                // Saving comes before dispatchBack, so the draft is handed to the manager before
                // the screen closes.
                mDoodleManager.saveDraft(draftItem, doodleData);

                v.hideSaveDraftLoadingDialog();

                v.dispatchBack();
            }
        });

        return true;
    }

    public void onSaveDraftConfirmDialogDeleteClick(final DoodleManager.DraftItem draftItem) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchDeleteDraftAndClose(draftItem);
            }
        });
    }

    /**
     * Removes the stored draft and leaves; the return value is whatever the view's dispatchBack
     * reports.
     */
    private boolean dispatchDeleteDraftAndClose(DoodleManager.DraftItem draftItem) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        mDoodleManager.removeDraft(draftItem);
        return view.dispatchBack();
    }

    /**
     * Acts only in the enlarged state: it flips the flag back to true, refreshes the preview and
     * returns true so the calling back or submit action stops there.
     */
    private boolean dispatchBackPhotoPreviewStatus() {
        if (mShowSmallPhotoPreview) {
            return false;
        }

        mShowSmallPhotoPreview = !mShowSmallPhotoPreview;
        dispatchPreviewShown();
        return true;
    }

    public void onBrushSizeChanged(final float progress) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                changeBrushSizeToPercent(progress);
            }
        });
    }

    /**
     * Maps the fraction linearly onto the size range and clamps it. With min 1 and max 154.29, 0.5
     * gives 1 + 153.29 × 0.5 ≈ 77.64, and 1.2 would clamp to 154.29.
     */
    private void changeBrushSizeToPercent(float percent) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        float brushSize = mMinBrushSize + (mMaxBrushSize - mMinBrushSize) * percent;
        if (brushSize < mMinBrushSize) {
            brushSize = mMinBrushSize;
        } else if (brushSize > mMaxBrushSize) {
            brushSize = mMaxBrushSize;
        }
        mBrushSize = brushSize;
        setBrushWithPencil();
    }

    public void onBrushAlphaChanged(final float progress) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                changeBrushAlphaToPercent(progress);
            }
        });
    }

    private void changeBrushAlphaToPercent(float percent) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        // The cast truncates toward zero: 0.5 gives 127, 0 gives 0, which is raised to 1 so the
        // pencil never becomes fully transparent, and anything above 1 is capped at 255.
        int brushAlpha = (int) (255f * percent);
        if (brushAlpha > 255) {
            brushAlpha = 255;
        } else if (brushAlpha < 1) {
            brushAlpha = 1;
        }
        mBrushAlpha = brushAlpha;
        setBrushWithPencil();
    }

    public void onActionStrawClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchActionStrawSwitch();
            }
        });
    }

    /**
     * Toggles the straw: turning it off goes back through finishStraw and so restores the pencil,
     * while turning it on swaps in the straw brush.
     */
    private boolean dispatchActionStrawSwitch() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        boolean isStrawSelected = view.isStrawSelected();
        if (isStrawSelected) {
            // 吸颜色已经打开, 关闭它
            view.setStrawSelected(false);
            finishStraw();
        } else {
            // 打开吸颜色
            view.setStrawSelected(true);
            setBrushWithStraw();
        }
        return true;
    }

    public void onActionBgPickClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchActionBgPick();
            }
        });
    }

    private boolean dispatchActionBgPick() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        // true opens the picker for the background; onBrushColorClick opens the same picker with
        // false for the brush color.
        view.showColorPick(true);
        return true;
    }

    /**
     * Splits the sampled color into alpha and opaque RGB. For example, 0x80FF0000 gives
     * mBrushAlpha 128 and mBrushColor 0xFFFF0000. The straw brush stays active, so these values
     * reach the pencil only through finishStraw.
     */
    public void onStrawColorChanged(final int color) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                mBrushAlpha = Color.alpha(color);
                mBrushColor = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
                setBrushWithStraw();
            }
        });
    }

    public void onBgColorChanged(final int color) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                changeBgColorTo(color);
            }
        });
    }

    private void changeBgColorTo(int color) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        // OR-ing with 0xff000000 forces the background opaque, so 0x00123456 becomes 0xFF123456.
        view.setBgColor(0xff000000 | color);
    }

    public void onBrushColorChanged(final int color) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                changeBrushColorTo(color);
            }
        });
    }

    private void changeBrushColorTo(int color) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        // The color is forced opaque here, because transparency is carried separately by
        // mBrushAlpha, which this change leaves as it was.
        mBrushColor = color | 0xff000000;
        setBrushWithPencil();
    }

    @Deprecated
    public void onEraserSizeChanged(final float progress) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                changeEraserSizeToPercent(progress);
            }
        });
    }

    /**
     * Uses the same linear map and clamp as the brush size, over the eraser range, which
     * onInitBackground sets equal to the brush range.
     */
    @Deprecated
    private void changeEraserSizeToPercent(float percent) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        float eraserSize = mMinEraserSize + (mMaxEraserSize - mMinEraserSize) * percent;
        if (eraserSize < mMinEraserSize) {
            eraserSize = mMinEraserSize;
        } else if (eraserSize > mMaxEraserSize) {
            eraserSize = mMaxEraserSize;
        }
        mEraserSize = eraserSize;
        setBrushWithEraser();
    }

    public void onUndoClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchUndo();
            }
        });
    }

    private boolean dispatchUndo() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        // The result is whatever the view reports for the undo.
        return view.dispatchUndo();
    }

    public void onPreviewSwitchClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                // Toggling between small and enlarged preview here is undone by back or submit,
                // which only ever return to the small state.
                mShowSmallPhotoPreview = !mShowSmallPhotoPreview;
                dispatchPreviewShown();
            }
        });
    }

    private boolean dispatchPreviewShown() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        return view.dispatchPreviewShown(mShowSmallPhotoPreview);
    }

    public void onBrushColorClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.showColorPick(false);
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                dispatchSubmitClick();
            }
        });
    }

    /**
     * Submit checks in nearly the same order as back, without the color picker step: an enlarged
     * preview shrinks first, then an expired draft closes the screen. Only after those is the
     * canvas checked: an empty canvas gets a toast, otherwise a confirm dialog is shown.
     */
    private boolean dispatchSubmitClick() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        if (dispatchBackPhotoPreviewStatus()) {
            // do nothing
        } else if (dispatchForceCloseWithTimeout()) {
            // do nothing
        } else {
            view.checkHasDrawContent(false, new DrawingDoodleView.OnCheckDrawContentListener() {
                @Override
                public void onCheckDrawContent(boolean hasDrawContent) {
                    DrawingDoodleView view = getView();
                    if (view == null) {
                        return;
                    }

                    if (!hasDrawContent) {
                        // 没有绘制内容
                        ToastUtil.showMessage("绘画内容无效, 不能提交");
                    } else {
                        // 可能有绘制内容
                        view.showSubmitConfirmDialog();
                    }
                }
            });
        }

        return true;
    }

    /**
     * The view decides whether the draft has expired; in that case the draft is removed, so it is
     * not offered again, and the screen exits. Returns true so callers stop, and the countdown
     * timer also calls it when time runs out.
     */
    private boolean dispatchForceCloseWithTimeout() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        if (view.isDraftTimeout()) {
            mDoodleManager.removeDraft(view.getDraftItem());
            view.exitWithDraftTimeout();
            return true;
        }
        return false;
    }

    public void onSubmitConfirmDialogOkClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchSubmitConfirmDialogOkClick();
            }
        });
    }

    /**
     * Exports in two nested async steps, the doodle data and then both bitmaps, with the
     * transparent-background one exported for a later upload. A null from either step shows a
     * toast and closes the loading dialog instead of uploading.
     */
    private boolean dispatchSubmitConfirmDialogOkClick() {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        view.showSubmitLoadingDialog();
        mDefaultSubscriptionHolder.setSubscription(null);
        view.exportDoodleData(new DrawingDoodleView.OnLoadDoodleDataListener() {
            @Override
            public void onDoodleDataLoad(final DoodleData doodleData) {
                DrawingDoodleView v = getView();
                if (v == null) {
                    return;
                }

                v.exportPicture(new DrawingDoodleView.OnLoadPictureListener() {
                    @Override
                    public void onPictureLoad(Bitmap bitmap, Bitmap transparentBackgroundBitmap) {
                        DrawingDoodleView v = getView();
                        if (v == null) {
                            return;
                        }

                        if (doodleData == null || bitmap == null || transparentBackgroundBitmap == null) {
                            ToastUtil.showMessage("生成画像失败");
                            v.hideSubmitLoadingDialog();
                        } else {
                            continueToUploadPicture(doodleData, bitmap, transparentBackgroundBitmap);
                        }
                    }
                });
            }
        });

        return true;
    }

    /**
     * Reads the photo id, order type, order id, canvas background color and auth before
     * subscribing, because the view may be gone when the upload answers. The failure path reports
     * them together with the bitmap.
     */
    private void continueToUploadPicture(@NonNull final DoodleData doodleData, @NonNull final Bitmap bitmap, @NonNull final Bitmap transparentBackgroundBitmap) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return;
        }

        final int photoId = view.getPhotoId();
        final int orderType = view.getOrderType();
        final int orderId = view.getOrderId();
        final int backgroundColor = view.getDoodleCanvasBackgroundColor();
        final String auth = mSessionManager.getAuth();
        mDefaultSubscriptionHolder.setSubscription(new DrawingUploadHelper(mDefaultApiService).uploadDrawing(photoId, orderType, orderId, bitmap, auth)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApiResponse<DrawingResponse>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DrawingDoodleView v = getView();
                        if (v == null) {
                            return;
                        }

                        // 上传失败
                        ApiBugReporter.onApiUploadDrawingFail(photoId, orderType, orderId, bitmap, auth, e);
                        // The helper's boolean result decides whether its own network message was
                        // shown; when it returns false, the generic upload-failed toast is used.
                        if (ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            // ok
                        } else {
                            ToastUtil.showMessage("上传失败，请稍后再试");
                        }
                        v.hideSubmitLoadingDialog();
                    }

                    @Override
                    public void onNext(ApiResponse<DrawingResponse> drawingResponseApiResponse) {
                        AvailableUtil.mustAvailable(DrawingDoodlePresenter.this);

                        // RxJava 1's subscribe wraps this Subscriber so an exception thrown from
                        // onNext goes to onError. A failed validation therefore ends in the bug
                        // report, a toast and the hidden loading dialog.
                        try {
                            drawingResponseApiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            DrawingResponse drawingResponse = drawingResponseApiResponse.response;
                            if (drawingResponse != null && !TextUtils.isEmpty(drawingResponse.message)) {
                                throw new SimpleMessageException(drawingResponse.message);
                            }

                            throw new SimpleMessageException("服务器忙");
                        }
                        // The transparent-background upload needs the drawing id from this
                        // response, so it can only start after the main upload succeeds; it reads
                        // auth again from the session instead of using the captured value.
                        asyncUploadTransparentBackgroundPicture(transparentBackgroundBitmap, photoId, drawingResponseApiResponse.response.drawing.id, backgroundColor, mSessionManager.getAuth());
                        dispatchPictureUploadFinished(doodleData, drawingResponseApiResponse.response.drawing);
                    }
                }));
    }

    /**
     * If the response has no Photo, one is built from the view's photo id and URL with flag set to
     * true, so the view always receives a drawing with a photo. It then starts the doodle data
     * upload, closes the dialog and hands over the drawing.
     */
    private boolean dispatchPictureUploadFinished(@NonNull DoodleData doodleData, @NonNull Drawing drawing) {
        DrawingDoodleView v = getView();
        if (v == null) {
            return false;
        }

        if (drawing.Photo == null) {
            Photo photo = new Photo();
            photo.id = v.getPhotoId();
            photo.flag = true;
            photo.url = v.getPhotoUrl();
            drawing.Photo = photo;
        }

        mDoodleManager.uploadDoodleDataAsync(doodleData, drawing);

        v.hideSubmitLoadingDialog();
        return v.dispatchPictureUploadFinished(drawing);
    }

    /**
     * Hands the bitmap and ids to the manager and returns without waiting, so the submit result
     * does not depend on this upload.
     */
    private void asyncUploadTransparentBackgroundPicture(final Bitmap transparentBackgroundBitmap, final int photoId, final int drawingId, final int backgroundColor, final String auth) {
        mDoodleManager.uploadDoodleTransparentBackgroundPictureAsync(transparentBackgroundBitmap, photoId, drawingId, backgroundColor, auth);
    }

    public void onDeleteDraftClick(final DoodleManager.DraftItem draftItem) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchDeleteDraft(draftItem);
            }
        });
    }

    /**
     * After the offered draft is deleted, continueInit runs the same start path a user without a
     * draft would take.
     */
    private boolean dispatchDeleteDraft(DoodleManager.DraftItem draftItem) {
        DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }

        mDoodleManager.removeDraft(draftItem);
        continueInit();
        return true;
    }

    public void onRestoreDraftClick(final DoodleManager.DraftItem draftItem) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                DrawingDoodleView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick, 50)) {
                    return;
                }

                dispatchRestoreDraft(draftItem);
            }
        });
    }

    /**
     * Loads the stored canvas data by draftKey. When it arrives, the stored copy is removed, since
     * the draft now lives on the canvas and back can save it again. The deadline timer is then
     * restarted, so an expired draft closes at once.
     */
    private boolean dispatchRestoreDraft(final DoodleManager.DraftItem draftItem) {
        final DrawingDoodleView view = getView();
        if (view == null) {
            return false;
        }
        view.showRestoreDraftLoadingDialog(draftItem);
        mDefaultSubscriptionHolder.setSubscription(null);
        mDoodleManager.loadDraftDoodleDataAsync(draftItem.draftKey, new DoodleManager.OnDraftDoodleDataLoadListener() {
            @Override
            public void onDraftDoodleDataLoad(@Nullable DoodleData doodleData) {
                DrawingDoodleView v = getView();
                if (v == null) {
                    return;
                }

                mDoodleManager.removeDraft(draftItem);
                // doodleData may be null, because the listener marks it @Nullable, and it is
                // passed to the view unchanged.
                v.setDoodleData(draftItem, doodleData);
                mDraftOutOfDateTimer.update(draftItem);
                dispatchPreviewShown();
                v.hideRestoreDraftLoadingDialog(draftItem);
                // The waiting dialog from onPrepared is still open on this path, so both dialogs
                // are closed here.
                v.hideWaitingDialog();
            }
        });

        return true;
    }

    public void onManualEvnPrepared() {
        mManualEvnPrepared = true;
    }

    private boolean isManualEvnPrepared() {
        return mManualEvnPrepared;
    }

    public void tryShownOneManual() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                shownOneManual();
            }
        });
    }

    /**
     * Shows at most one tip per call, in a fixed order: background layer, straw, recent colors,
     * pan colors. A tip is marked shown only when the view reports it actually displayed, so
     * repeated calls step through them. Errors are printed rather than thrown, so a tip failure
     * cannot crash the screen.
     */
    public void shownOneManual() {
        Threads.postUi(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isManualEvnPrepared()) {
                        DrawingDoodleView view = getView();
                        if (view == null) {
                            return;
                        }

                        if (!mManualManager.isDoodleBackgroundLayerTipShown() && view.showManualBackgroundLayerIfForegroundNow()) {
                            mManualManager.notifyDoodleBackgroundLayerTipShown(true);
                        } else if (!mManualManager.isDoodleStrawShown() && view.showManualStrawIfForegroundNow()) {
                            mManualManager.notifyDoodleStrawShown(true);
                        } else if (!mManualManager.isDoodleRecentColorsShown() && view.showManualRecentColorsIfForegroundNow()) {
                            mManualManager.notifyDoodleRecentColorsShown(true);
                        } else if (!mManualManager.isDoodlePanColorsShown() && view.showManualPanColorsIfForegroundNow()) {
                            mManualManager.notifyDoodlePanColorsShown(true);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands the list to the manager as given; unlike the click handlers, it passes false to
     * runAfterInit.
     */
    public void saveRecentColors(final ArrayList<Integer> colors) {
        runAfterInit(false, new Runnable() {
            @Override
            public void run() {
                mDoodleManager.saveRecentColors(colors);
            }
        });
    }

}
