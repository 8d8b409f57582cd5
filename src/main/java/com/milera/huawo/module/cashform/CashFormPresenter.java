/*
 * Drives the withdrawal form: it loads balance and payee account data, checks the entered amount
 * and posts the withdrawal request. Every view event enters through a public method that wraps its
 * work in runAfterInit and acts only when getSimpleEventTag().mark returns true for the one shared
 * click tag. Loaded data is kept in mInfo, which the submit check reads. Both the load and the
 * submit requests run on the io scheduler, report on the main thread and are stored in the same
 * SubscriptionHolder. Results reach the screen only while getView() is non-null.
 */
package com.milera.huawo.module.cashform;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.BalanceManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.CashAccount;
import com.milera.huawo.ext.api.entity.SimpleMessage;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CashFormPresenter extends BasePresenter<CashFormView> {

    private static final String TAG = "CashFormPresenter";

    private BalanceManager mBalanceManager;
    private DefaultApiService mDefaultApiService;
    private SessionManager mSessionManager;

    /**
     * Holds the current request subscription for both balance loading and withdrawal submission.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public CashFormPresenter(CashFormView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        // These fields are null until this runs; dispatchSubmit and dispatchLoadBalanceData
        // dereference them and are reached only through runnables given to runAfterInit.
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();

        mSessionManager = SessionManager.getInstance();
        mBalanceManager = BalanceManager.getInstance();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        CashFormView view = getView();
        if (view == null) {
            return;
        }
    }

    /**
     * Shared by all four public handlers, so back, submit, account edit and balance load all pass
     * through the same mark check.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashFormView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashFormView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    // The do/while(false) lets break fall through to the load-failure toast below,
                    // while the invalid-amount and submit paths return before reaching it.
                    do {
                        // Without loaded info there is no payee account to send or balance to
                        // check against, e.g. before the first load succeeds or after it failed.
                        if (mInfo == null || mInfo.getAliCashAccount() == null || mInfo.getBalance() == null) {
                            // 信息加载失败
                            break;
                        }

                        int input = view.getCashInput();
                        // Amounts are in cents: with a minimum of 100 and 5000 available, 50 or
                        // 5001 are rejected and 100 to 5000 pass; an empty field reads as 0 and is
                        // rejected.
                        if (input <= 0 || mInfo.getMinCashBalance() > input || mInfo.getBalance().balanceAvailable < input) {
                            ToastUtil.showMessage("提现金额无效");
                            return;
                        }


                        dispatchSubmit(input);
                        return;
                    } while (false);

                    ToastUtil.showMessage("提现信息加载失败，请稍后重试");
                }
            }
        });
    }

    private boolean dispatchSubmit(int cash) {
        CashFormView view = getView();
        if (view == null) {
            return false;
        }

        // The dialog is hidden only in onCompleted and onError, so it stays up for the whole
        // request, including the balance reload.
        view.showLoadingDialog("处理中，请稍后...");

        mDefaultSubscriptionHolder.setSubscription(
                mDefaultApiService.postWithDraw(
                        cash,
                        mInfo.getAliCashAccount().payee,
                        mInfo.getAliCashAccount().payee_Account,
                        mSessionManager.getAuth()
                )
                        .flatMap(new Func1<ApiResponse<SimpleMessage>, Observable<BalanceManager.Info>>() {
                            @Override
                            public Observable<BalanceManager.Info> call(ApiResponse<SimpleMessage> response) {
                                try {
                                    // A response that fails validation becomes a
                                    // SimpleMessageException carrying the server's message if it
                                    // has one, else a generic busy message; either ends in onError
                                    // below.
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                        throw new SimpleMessageException(response.response.message);
                                    }
                                    throw new SimpleMessageException("服务器忙，请稍候再试");
                                }

                                // After a successful withdrawal, info is reloaded from the server
                                // so that later screens read the reduced balance. A failed reload
                                // does not undo the withdrawal, so it still ends as a success.
                                return mBalanceManager.loadInfoFromServer(mSessionManager, mDefaultApiService)
                                        .onErrorResumeNext(Observable.<BalanceManager.Info>empty());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BalanceManager.Info>() {
                            // Reached after the reload completes or is replaced by the empty
                            // stream, so success is shown, the dialog closed and the screen
                            // finished.
                            @Override
                            public void onCompleted() {
                                CashFormView view = getView();
                                if (view == null) {
                                    return;
                                }

                                ToastUtil.showMessage("提现申请提交成功");
                                view.hideLoadingDialog();
                                view.finishView();
                            }

                            // Unless ToastUtil shows its default network message for the
                            // throwable, a generic busy toast appears; the dialog closes and the
                            // screen stays open for another try.
                            @Override
                            public void onError(Throwable e) {
                                CashFormView view = getView();
                                if (view == null) {
                                    return;
                                }

                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("服务器忙，请稍候再试");
                                }
                                view.hideLoadingDialog();
                            }

                            // Ignored because completion alone signals success, and the reload may
                            // emit nothing.
                            @Override
                            public void onNext(BalanceManager.Info event) {
                            }
                        })
        );

        return true;
    }

    /**
     * Called from the screen's onResume.
     */
    public void loadBalanceData() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashFormView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    dispatchLoadBalanceData();
                }
            }
        });
    }

    private boolean dispatchLoadBalanceData() {
        CashFormView view = getView();
        if (view == null) {
            return false;
        }

        // On error mInfo keeps its previous value, null on the first load, so a later submit shows
        // the load-failure toast.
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
                                CashFormView view = getView();
                                if (view == null) {
                                    return;
                                }

                                if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                    ToastUtil.showMessage("余额信息加载失败，请稍候再试");
                                }
                            }

                            @Override
                            public void onNext(BalanceManager.Info event) {
                                CashFormView view = getView();
                                if (view == null) {
                                    return;
                                }

                                dispatchInfoFetched(event);
                            }
                        })
        );

        return true;
    }

    /**
     * Null until the first successful load; replaced on each later one and read by onSubmitClick
     * and dispatchSubmit.
     */
    private BalanceManager.Info mInfo;

    private boolean dispatchInfoFetched(BalanceManager.Info info) {
        CashFormView view = getView();
        if (view == null) {
            return false;
        }

        mInfo = info;

        // Prefills the amount field with the full available balance in cents, which passes the
        // upper-bound check on submit.
        view.showCash(mInfo.getBalance().balanceAvailable);

        CashAccount aliCashAccount = mInfo.getAliCashAccount();
        // With no ali cash account the panel is hidden and the link offers to add one; a submit
        // then stops at the info check.
        if (aliCashAccount == null) {
            view.hideAccountInfo();
        } else {
            view.showAccountInfo(aliCashAccount.payee, aliCashAccount.payee_Account);
        }

        return true;
    }

    public void onAccountEditClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashFormView view = getView();
                if (view == null) {
                    return;
                }

                if (getSimpleEventTag().mark(mClickEvent)) {
                    // The edit screen is a separate activity; data changed there is picked up by
                    // the load the screen triggers on resume.
                    view.openAccountEditView();
                }
            }
        });
    }

}
