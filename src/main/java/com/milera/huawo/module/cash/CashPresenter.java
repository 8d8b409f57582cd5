/*
 * Presenter for the cash screen: it loads balance info off the main thread, caches it, and decides
 * what each tap leads to. Shared objects are obtained in onInitBackground. Every public handler
 * hands its work to runAfterInit, re-reads the view, and proceeds only when
 * getSimpleEventTag().mark accepts the shared click tag. The Info cached from the last successful
 * load decides whether submitting opens the cash form.
 */
package com.milera.huawo.module.cash;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.BalanceManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashPresenter extends BasePresenter<CashView> {
    private static final String TAG = "CashPresenter";

    public CashPresenter(CashView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mSessionManager = SessionManager.getInstance();
        mBalanceManager = BalanceManager.getInstance();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        CashView view = getView();
    }

    public void onBackClick() {
        this.runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashView view = getView();
                if (view == null) {
                    return;
                }

                // Only an accepted tap closes the screen, through the view's dispatchBack.
                if (getSimpleEventTag().mark(mClickEvent)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void loadBalanceData() {
        this.runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashView view = getView();
                if (view == null) {
                    return;
                }

                // Loading shares mClickEvent with the tap handlers, so mark is consulted for it
                // exactly as for a tap.
                if (getSimpleEventTag().mark(mClickEvent)) {
                    dispatchLoadBalanceData();
                }
            }
        });
    }

    private boolean dispatchLoadBalanceData() {
        CashView view = getView();
        if (view == null) {
            return false;
        }

        // The subscription is kept in mDefaultSubscriptionHolder. The load runs on the io
        // scheduler and results arrive on the Android main thread, so the view calls in these
        // callbacks happen on the UI thread.
        mDefaultSubscriptionHolder.setSubscription(mBalanceManager.loadInfo(mSessionManager, mDefaultApiService)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BalanceManager.Info>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        CashView view = getView();
                        if (view == null) {
                            return;
                        }

                        // If ToastUtil shows no message of its own for this error, a fallback
                        // toast is shown. The cached Info is left unchanged.
                        if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                            ToastUtil.showMessage("余额信息加载失败，请稍候再试");
                        }
                    }

                    @Override
                    public void onNext(BalanceManager.Info info) {
                        CashView view = getView();
                        if (view == null) {
                            return;
                        }

                        dispatchInfoFetched(info);
                    }
                }));

        return true;
    }

    private boolean dispatchInfoFetched(BalanceManager.Info info) {
        CashView view = getView();
        if (view == null) {
            return false;
        }

        // The Info is cached before the view is updated, so a later submit sees the newest load.
        // Amounts are passed to the view in the units Info returns them.
        mInfo = info;
        view.showBalance(mInfo.getBalance());
        view.showMinCash(mInfo.getMinCashBalance());
        return true;
    }

    public void onBalanceDetailClick() {
        this.runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    // The detail page address embeds the user id. The session's auth value is sent
                    // as the Authorization header so the page loads for this user.
                    String url = "https://m.site.example/users/" + mSessionManager.getUserId() + "/myIncomeList";
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Authorization", mSessionManager.getAuth());
                    view.openBalanceDetailView(url, headers);
                }
            }
        });
    }

    public void onSubmitClick() {
        this.runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    // A null Info means no load has succeeded yet, so the user is told to reopen
                    // the page instead of being sent to the form.
                    if (mInfo == null) {
                        ToastUtil.showMessage("余额信息加载失败，请重新打开当前页面");
                        return;
                    }
                    // canCash decides eligibility. When it returns false, a toast is shown and the
                    // form is not opened.
                    if (!mInfo.canCash()) {
                        ToastUtil.showMessage("可提现余额不足");
                        return;
                    }
                    view.openCashFormView();
                }
            }
        });
    }

    private BalanceManager mBalanceManager;
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;
    private SubscriptionHolder mDefaultSubscriptionHolder;
    /**
     * Null until the first successful load, and replaced by each later one.
     */
    private BalanceManager.Info mInfo;

    /**
     * A single tag shared by every handler, including balance loading.
     */
    private EventTag mClickEvent = EventTag.newTag();
}
