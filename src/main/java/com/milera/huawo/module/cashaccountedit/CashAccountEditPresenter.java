/*
 * Drives the payee-account edit screen. It loads the current balance info in the background, keeps
 * it in mInfo, pushes the stored Alipay payee and account to the view, and sends the edited values
 * to the server on submit. Every public action is wrapped in runAfterInit and proceeds only when
 * the view is still attached and getSimpleEventTag().mark accepts the shared mClickEvent tag. The
 * API service, managers and subscription holder are set in onInitBackground and then used by the
 * load and submit requests. Both requests run on the io scheduler and deliver on the main thread,
 * so view calls in their callbacks happen on the UI thread.
 */
package com.milera.huawo.module.cashaccountedit;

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
import com.milera.huawo.ext.api.entity.CashAccountResponse2;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CashAccountEditPresenter extends BasePresenter<CashAccountEditView> {


    private static final String TAG = "CashAccountEditPresenter";

    /**
     * One tag shared by back, submit, load and both field taps, so all of them pass through the
     * same mark check.
     */
    private EventTag mClickEvent = EventTag.newTag();

    private DefaultApiService mDefaultApiService;
    /**
     * Last balance info from loadInfo; it stays null until a load succeeds, and the field-tap
     * handlers refuse to open a picker while it is null.
     */
    private BalanceManager.Info mInfo;

    private BalanceManager mBalanceManager;
    private SessionManager mSessionManager;

    /**
     * Shared by the load and submit requests; each dispatch method hands its new subscription to
     * this one holder.
     */
    private SubscriptionHolder mDefaultSubscriptionHolder;

    public CashAccountEditPresenter(CashAccountEditView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        super.onInitBackground();

        // Set here during background init; the request methods below use these fields and are
        // reached only from runnables passed to runAfterInit.
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();

        mSessionManager = SessionManager.getInstance();
        mBalanceManager = BalanceManager.getInstance();

        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        CashAccountEditView view = getView();
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashAccountEditView view = getView();
                if (view != null) {
                    // The view's back handlers call this method, and dispatchBack then does the
                    // actual navigation, so dispatchBack must not route back into onBackClick.
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashAccountEditView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        // validateForm(true) has already rejected null or blank input and shown a
                        // toast, so the trims below never see null; for example "  abc  " is sent
                        // as "abc".
                        if (validateForm(true)) {
                            String accountUsername = view.getAccountUsernameInput();
                            accountUsername = accountUsername.trim();
                            String accountId = view.getAccountIdInput();
                            accountId = accountId.trim();
                            dispatchSubmit(accountUsername, accountId);
                        }
                    }
                }
            }
        });
    }

    /**
     * 是否验证通过
     */
    private boolean validateForm(boolean tips) {
        // Returns false without any toast when the view is gone.
        CashAccountEditView view = getView();
        if (view != null) {
            // The name is checked before the account, so with both blank only the name toast
            // appears. A value of only spaces counts as blank because the trimmed text is tested
            // too.
            String accountUsername = view.getAccountUsernameInput();
            if (TextUtils.isEmpty(accountUsername) || TextUtils.isEmpty(accountUsername.trim())) {
                if (tips) {
                    ToastUtil.showMessage("请输入收款人姓名");
                }
                return false;
            }

            String accountId = view.getAccountIdInput();
            if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accountId.trim())) {
                if (tips) {
                    ToastUtil.showMessage("请输入收款支付宝帐号");
                }
                return false;
            }
            return true;
        }

        return false;
    }

    private boolean dispatchSubmit(String accountUsername, String accountId) {

        CashAccountEditView view = getView();
        if (view == null) {
            return false;
        }

        // The dialog cannot be cancelled, so it stays until onError or a successful onNext hides
        // it.
        view.showLoadingDialog("处理中，请稍后...");
        // The account id is passed before the name here, the reverse of this method's parameter
        // order, followed by the session auth.
        mDefaultSubscriptionHolder.setSubscription(
                mDefaultApiService.putCashAccount(accountId, accountUsername, 1, mSessionManager.getAuth())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<ApiResponse<CashAccountResponse2>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                CashAccountEditView view = getView();
                                if (view != null) {
                                    // When showDefaultNetworkThrowableMessage returns false, the
                                    // generic busy toast is shown instead; the dialog is hidden
                                    // only while the view is attached.
                                    if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                        ToastUtil.showMessage("服务器忙，请稍候再试");
                                    }
                                    view.hideLoadingDialog();
                                }
                            }

                            @Override
                            public void onNext(ApiResponse<CashAccountResponse2> response) {
                                try {
                                    // A response that fails validation becomes a
                                    // SimpleMessageException carrying the server's message, or the
                                    // busy text when it has none. RxJava routes an exception
                                    // thrown from onNext to onError above, which shows a toast and
                                    // hides the dialog.
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                        throw new SimpleMessageException(response.response.message);
                                    } else {
                                        throw new SimpleMessageException("服务器忙，请稍候再试");
                                    }
                                }

                                final CashAccountEditView view = getView();
                                // Stores the returned accounts under the current user id before
                                // closing the screen; if the view is already gone, nothing is
                                // stored and the result is dropped.
                                if (view != null) {
                                    // 服务器会返回修改后的帐号信息，需要使用此信息
                                    mBalanceManager.addAliCashAccount(response.response.accounts, mSessionManager.getUserId());
                                    view.hideLoadingDialog();
                                    view.finishView();
                                }
                            }
                        })
        );
        return true;
    }

    public void loadBalanceData() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashAccountEditView view = getView();
                if (view != null) {
                    // Uses the same mark check as the taps; if mark refuses, no load starts and
                    // mInfo is not updated, so the field taps keep showing the load-failed toast
                    // until a later load succeeds.
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        dispatchLoadBalanceData();
                    }
                }
            }
        });
    }

    // 请求收款人信息
    private boolean dispatchLoadBalanceData() {
        CashAccountEditView view = getView();
        if (view == null) {
            return false;
        }

        // A failed load only shows a toast, leaving mInfo and the fields as they were.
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
                                CashAccountEditView view = getView();
                                if (view != null) {
                                    if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                        ToastUtil.showMessage("收款人信息加载失败，请稍后重试");
                                    }
                                }
                            }

                            @Override
                            public void onNext(BalanceManager.Info info) {
                                CashAccountEditView view = getView();
                                // A result that arrives after the view has detached is dropped,
                                // and mInfo is not set.
                                if (view != null) {
                                    // 获取到收款人信息
                                    dispatchInfoFetched(info);
                                }
                            }
                        })
        );
        return true;
    }

    private boolean dispatchInfoFetched(BalanceManager.Info info) {
        CashAccountEditView view = getView();
        if (view == null) {
            return false;
        }

        // mInfo is cached even when no Alipay account exists, so later taps open the pickers with
        // a null value instead of the failure toast; the fields are only filled when an account is
        // present.
        mInfo = info;
        CashAccount cashAccount = mInfo.getAliCashAccount();
        if (cashAccount != null) {
            view.showAccountInfo(cashAccount.payee, cashAccount.payee_Account);
        }
        return true;
    }

    public void onAccountUsernameClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashAccountEditView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        // A null mInfo means the load failed or has not finished, so the picker
                        // stays closed and the toast asks the user to retry later.
                        if (mInfo == null) {
                            ToastUtil.showMessage("收款人信息加载失败，请稍后重试");
                            return;
                        }

                        // Prefills the picker with the stored payee, or null when there is no
                        // Alipay account; the picked text lands in the field, not in mInfo.
                        String accountUsername = null;
                        if (mInfo.getAliCashAccount() != null) {
                            accountUsername = mInfo.getAliCashAccount().payee;
                        }
                        view.startAccountUsernameEdit(accountUsername);
                    }
                }
            }
        });
    }

    public void onAccountIdClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                CashAccountEditView view = getView();
                if (view != null) {
                    if (getSimpleEventTag().mark(mClickEvent)) {
                        if (mInfo == null) {
                            ToastUtil.showMessage("收款人信息加载失败，请稍后重试");
                            return;
                        }

                        // Same flow as the name tap, but it prefills with payee_Account and opens
                        // the account picker.
                        String accountId = null;
                        if (mInfo.getAliCashAccount() != null) {
                            accountId = mInfo.getAliCashAccount().payee_Account;
                        }
                        view.startAccountIdEdit(accountId);
                    }
                }
            }
        });
    }
}
