/*
 * Drives the settings screen for a SettingsView. onInitBackground fetches the service and manager
 * singletons. onPrepared then pushes the version text, cache size and both switch states into the
 * view. Each event from the activity arrives on a public method that hands its work to
 * runAfterInit; click handlers also pass the shared mClickEvent through getSimpleEventTag().mark
 * and act only when it returns true. Cache sizing, cache clearing and the balance request run on
 * the io scheduler and report on the main thread, rechecking getView() each time. Balance work is
 * kept in mDefaultSubscriptionHolder and cache work in mCacheSizeSubscriptionHolder.
 */
package com.milera.huawo.module.settings;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.ixtenor.acommon.App;
import com.ixtenor.acommon.data.FrescoManager;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.HumanUtil;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.BalanceManager;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.JPushManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Balance;

import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SettingsPresenter extends BasePresenter<SettingsView> {

    private static final String TAG = "SettingsPresenter";

    /**
     * These six fields are set in onInitBackground and stay null before it runs; the handlers
     * below read them from inside runAfterInit.
     */
    private DefaultApiService mDefaultApiService;
    private JPushManager mJPushManager;
    private HuanxinManager mHuanxinManager;
    private SessionManager mSessionManager;
    private BalanceManager mBalanceManager;
    private FrescoManager mFrescoManager;

    /**
     * Holds the balance request started by dispatchLoadBalanceData.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;
    /**
     * Shared by loadCacheSizeInternal and clearCacheSizeInternal; each stores its subscription
     * here.
     */
    private SubscriptionHolder mCacheSizeSubscriptionHolder;

    /**
     * One tag shared by every click handler below; the switch changes do not use it. Whatever a
     * mark by one of them decides applies to all the others.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public SettingsPresenter(SettingsView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        // bg thread
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mJPushManager = JPushManager.getInstance();
        mHuanxinManager = HuanxinManager.getInstance();
        mSessionManager = SessionManager.getInstance();
        mBalanceManager = BalanceManager.getInstance();
        mFrescoManager = FrescoManager.getInstance();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
        mCacheSizeSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        final SettingsView view = getView();
        if (view != null) {
            // show app version info
            String versionName = App.getBuildConfigAdapter().getVersionName();
            int versionCode = App.getBuildConfigAdapter().getVersionCode();
            // The version name goes first and the code in square brackets, formatted with the
            // default locale.
            String info = String.format(Locale.getDefault(), "当前版本: %s[%s]", versionName, versionCode);
            view.showSettingsAppInfo(info);

            // show cache size
            loadCacheSizeInternal();

            // push
            view.setPushOn(mJPushManager.isJPushOn());

            // im
            view.setImOn(mHuanxinManager.isImOn());
        }
    }

    /**
     * Starts with the presenter itself only to enter flatMap, so reading both Fresco disk cache
     * sizes happens on the io thread and not the caller's.
     */
    private void loadCacheSizeInternal() {
        mCacheSizeSubscriptionHolder.setSubscription(Observable.just(SettingsPresenter.this)
                .flatMap(new Func1<SettingsPresenter, Observable<String>>() {
                    @Override
                    public Observable<String> call(SettingsPresenter settingsPresenter) {
                        long mainSize = ImagePipelineFactory.getInstance().getMainFileCache().getSize();
                        long smallSize = ImagePipelineFactory.getInstance().getSmallImageFileCache().getSize();

                        long cacheSize = mainSize + smallSize;
                        // A total of zero or less gives an empty string, so the preview shows
                        // nothing rather than "()".
                        if (cacheSize > 0) {
                            return Observable.just("(" + HumanUtil.getHumanSizeFromByte(cacheSize) + ")");
                        } else {
                            return Observable.just("");
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    // Delivered on the main thread; the view is looked up again because the screen
                    // may be gone by the time sizing finishes.
                    @Override
                    public void call(String cacheSize) {
                        SettingsView view = getView();
                        if (view != null) {
                            view.showCacheSizePreview(cacheSize);
                        }
                    }
                }));
    }

    private void clearCacheSizeInternal() {
        SettingsView view = getView();
        if (view != null) {
            // Blanks the preview before clearing starts. The empty string emitted afterwards goes
            // to a subscribe() with no action, so the preview stays blank.
            view.showCacheSizePreview(null);
            mCacheSizeSubscriptionHolder.setSubscription(Observable.just(SettingsPresenter.this)
                    .flatMap(new Func1<SettingsPresenter, Observable<String>>() {
                        @Override
                        public Observable<String> call(SettingsPresenter settingsPresenter) {
                            // Runs on the io thread through the same just/flatMap pattern as
                            // loadCacheSizeInternal.
                            Fresco.getImagePipeline().clearDiskCaches();
                            return Observable.just("");
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe());
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                // A back press passes the click gate like any row tap; when mark returns false,
                // dispatchBack is not called and the screen stays.
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onSettingsBalanceClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    showBalance();
                }
            }
        });
    }

    private void showBalance() {
        SettingsView view = getView();
        if (view != null) {
            view.openBalanceView();
        }
    }

    public void onSettingsSignOutClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    signOut();
                }
            }
        });
    }

    /**
     * The session is signed out before the view leaves, so the sign screen opens with no session
     * in place.
     */
    private void signOut() {
        SettingsView view = getView();
        if (view != null) {
            mSessionManager.signOut();
            view.openSignView();
        }
    }

    /**
     * Called from onResume. Not a click, so not gated by the click tag.
     */
    public void loadBalanceData() {
        // Unlike the click handlers, this runs on each call with no mark check.
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null) {
                    dispatchLoadBalanceData();
                }
            }
        });
    }

    /**
     * Returns whether a request was started, which is false when no view is attached.
     */
    private boolean dispatchLoadBalanceData() {
        SettingsView view = getView();
        if (view != null) {
            mDefaultSubscriptionHolder.setSubscription(
                    mBalanceManager.loadInfo(mSessionManager, mDefaultApiService)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<BalanceManager.Info>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    SettingsView view = getView();
                                    if (view != null) {
                                        // The fallback message is shown only when
                                        // showDefaultNetworkThrowableMessage reports that it did
                                        // not handle the throwable.
                                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                            ToastUtil.showMessage("余额信息加载失败，请稍候再试");
                                        }
                                    }
                                }

                                @Override
                                public void onNext(BalanceManager.Info info) {
                                    SettingsView view = getView();
                                    if (view != null) {
                                        // An Info without a balance raises an exception here, so
                                        // showBalance is never called with a missing value.
                                        if (info.getBalance() == null) {
                                            throw new NullPointerException("info's balance is null");
                                        }
                                        dispatchBalanceFetched(info.getBalance());
                                    }
                                }
                            }));
            return true;
        } else {
            return false;
        }
    }

    private boolean dispatchBalanceFetched(Balance balance) {
        // Passes balanceTotal unchanged; the view does the division by 100 and the hiding of
        // negative values.
        SettingsView view = getView();
        if (view != null) {
            view.showBalance(balance.balanceTotal);
            return true;
        } else {
            return false;
        }
    }

    public void onResetPasswordClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    view.showResetPasswordDialog();
                }
            }
        });
    }

    public void onCacheCleanClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // Through mClickEvent, cache clearing shares its gate with the other rows.
                    clearCacheSizeInternal();
                }
            }
        });
    }

    public void onLikeusClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    view.openMarket();
                }
            }
        });
    }

    public void onFeedbackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    view.openFeedbackView();
                }
            }
        });
    }

    public void onAboutusClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // The address of the about page is fixed here and opened in the app's web
                    // screen.
                    view.openWeb("http://m.drawing-app.example/aboutus.html");
                }
            }
        });
    }

    /**
     * Not gated by the click tag; the new state is read from the view, not passed in, so it is the
     * switch's state when the runnable runs.
     */
    public void onPushSwitchChanged() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null) {
                    boolean on = view.isPushOn();
                    mJPushManager.setJPushOn(on);
                }
            }
        });
    }

    public void onImSwitchChanged() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                SettingsView view = getView();
                if (view != null) {
                    // Same pattern as the push switch: the state read from the view is what the
                    // manager stores.
                    boolean on = view.isImOn();
                    mHuanxinManager.setImOn(on);
                }
            }
        });
    }

}
