/*
 * Caches one user's balance, minimum cash-out amount and type 1 cash-out account in mInfo.
 * loadInfoFromServer builds a cold Observable that requests the balance, then that user's cash
 * accounts, and finally stores the result in mInfo if it is complete. loadInfo returns the cached
 * Info at once when it belongs to the current user, and refreshes it in the background through the
 * same chain. Both entry points first clear mDefaultSubscriptionHolder, which holds that
 * background refresh. Info's setters are private, so only this manager changes cached data.
 */
package com.milera.huawo.data;

import android.text.TextUtils;

import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.SimpleMessageException;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.Balance;
import com.milera.huawo.ext.api.entity.BalanceResponse;
import com.milera.huawo.ext.api.entity.CashAccount;
import com.milera.huawo.ext.api.entity.CashAccountResponse;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BalanceManager {

    public static BalanceManager getInstance() {
        return InstanceHolder.sInstance;
    }

    private static class InstanceHolder {
        private static final BalanceManager sInstance = new BalanceManager();
    }

    private Info mInfo;

    private BalanceManager() {
    }

    private SubscriptionHolder mDefaultSubscriptionHolder = new SubscriptionHolder();

    /**
     * 缓存有效时直接返回缓存，同时在后台触发和服务器的同步；否则从服务器加载
     */
    public Observable<Info> loadInfo(final SessionManager sessionManager, final DefaultApiService apiService) {
        mDefaultSubscriptionHolder.clear();

        final int userId = sessionManager.getUserId();

        final Info cachedInfo = mInfo;
        Observable<Info> loadInfoObservable;
        // A cache hit needs a user id above 0, a non-null balance and the same user id, so after
        // switching users the caller waits for the server instead.
        if (cachedInfo != null && cachedInfo.isValidFor(userId)) {
            // loadInfoFromServer clears the holder itself, and setSubscription then stores this
            // refresh. The subscriber ignores every result; the refresh matters only because the
            // chain's last step replaces mInfo when the new data is complete.
            mDefaultSubscriptionHolder.setSubscription(loadInfoFromServer(sessionManager, apiService)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Info>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Info info) {

                        }
                    }));
            // The caller gets the cached object itself, so it shows the data as of this call, not
            // the background result.
            loadInfoObservable = Observable.just(cachedInfo);
        } else {
            // No scheduler is set on this path; the caller's subscribeOn decides where the
            // requests run.
            loadInfoObservable = loadInfoFromServer(sessionManager, apiService);
        }

        return loadInfoObservable;
    }

    /**
     * 记录支付宝提现账号
     */
    public void addAliCashAccount(CashAccount aliCashAccount, int userId) {
        // type 1 为支付宝账号
        if (!mInfo.isValidFor(userId) || aliCashAccount.type != 1 || aliCashAccount.uid != userId) {
            // Requires a loaded mInfo that is complete and belongs to userId, and an account of
            // type 1 owned by that same user.
            throw new RuntimeException("fail to save AliCashAccount");
        }

        mInfo.setAliCashAccount(aliCashAccount);
    }

    /**
     * 强制从服务器加载新的余额信息，新信息有效时更新缓存，并返回缓存中的数据
     */
    public Observable<Info> loadInfoFromServer(final SessionManager sessionManager, final DefaultApiService apiService) {
        mDefaultSubscriptionHolder.clear();

        final int userId = sessionManager.getUserId();

        // Created once per call of this method, with the user id read now; subscribing twice to
        // the returned Observable fills this same object.
        final Info info = new Info(userId);
        if (mInfo != null) {
            info.setMinCashBalance(mInfo.getMinCashBalance());
        }

        return apiService.getBalance(sessionManager.getAuth())
                .flatMap(new Func1<ApiResponse<BalanceResponse>, Observable<Info>>() {
                    @Override
                    public Observable<Info> call(ApiResponse<BalanceResponse> apiResponse) {
                        try {
                            apiResponse.validateOrThrow();
                        } catch (Validator.ValidateException e) {
                            // The server's own message is preferred; with no response body or an
                            // empty message a fixed fallback text is used, and the exception ends
                            // the chain with an error.
                            if (apiResponse.response == null || TextUtils.isEmpty(apiResponse.response.message)) {
                                throw new SimpleMessageException("余额信息加载失败");
                            } else {
                                throw new SimpleMessageException(apiResponse.response.message);
                            }
                        }

                        // A limit of 0 or below becomes 2000, e.g. limit 0 gives 2000 and limit
                        // 5000 stays 5000.
                        info.setMinCashBalance(apiResponse.response.limit);
                        info.setBalance(apiResponse.response.balance);
                        return Observable.just(info);
                    }
                })
                .flatMap(new Func1<Info, Observable<Info>>() {
                    @Override
                    public Observable<Info> call(final Info info) {
                        // The account list is requested only after the balance succeeded, so a
                        // failed balance call never reaches this request.
                        return apiService.getCashAccounts(userId, sessionManager.getAuth()).flatMap(new Func1<ApiResponse<CashAccountResponse>, Observable<Info>>() {
                            @Override
                            public Observable<Info> call(ApiResponse<CashAccountResponse> response) {
                                try {
                                    response.validateOrThrow();
                                } catch (Validator.ValidateException e) {
                                    if (response.response == null || TextUtils.isEmpty(response.response.message)) {
                                        throw new SimpleMessageException("提现帐号信息加载失败");
                                    } else {
                                        throw new SimpleMessageException(response.response.message);
                                    }
                                }

                                info.setCashAccount(response.response.accounts);
                                return Observable.just(info);
                            }
                        });
                    }
                })
                .flatMap(new Func1<Info, Observable<Info>>() {
                    @Override
                    public Observable<Info> call(Info info) {
                        // Incomplete info, e.g. a null balance, is not cached, and the older mInfo
                        // stays.
                        updateInfo(info);

                        if (!mInfo.isValidFor(userId)) {
                            throw new RuntimeException("info is not valid");
                        }

                        // Emits mInfo rather than the new info: if the new data was incomplete but
                        // the older cache is complete and for the same user, the caller gets the
                        // older data instead of an error.
                        return Observable.just(mInfo);
                    }
                });
    }

    /**
     * 该函数仅在当前新的余额信息有效时，才会更新缓存
     *
     * @param info 最新的余额信息
     */
    private void updateInfo(Info info) {
        if (info == null) {
            return;
        }

        if (!info.isValid()) {
            return;
        }

        mInfo = info;
    }

    public class Info {

        private final int mUserId;
        /**
         * Default minimum cash-out amount, also used whenever the server sends a limit of 0 or
         * less.
         */
        private int mMinCashBalance = 2000;
        private Balance mBalance;

        private CashAccount mAliCashAccount;

        private Info(int userId) {
            mUserId = userId;
        }

        private boolean isValid() {
            // Complete means a positive user id and a balance; the cash account may be null.
            return mUserId > 0 && mBalance != null;
        }

        public boolean canCash() {
            // Needs a balance; e.g. 1999 available against a minimum of 2000 gives false, and 2000
            // gives true.
            return mBalance.balanceAvailable >= mMinCashBalance;
        }

        public int getMinCashBalance() {
            return mMinCashBalance;
        }

        private void setMinCashBalance(int minCashBalance) {
            mMinCashBalance = minCashBalance <= 0 ? 2000 : minCashBalance;
        }

        private void setBalance(Balance balance) {
            mBalance = balance;
        }

        public CashAccount getAliCashAccount() {
            return mAliCashAccount;
        }

        private void setAliCashAccount(CashAccount aliCashAccount) {
            mAliCashAccount = aliCashAccount;
        }

        public Balance getBalance() {
            return mBalance;
        }

        public int getUserId() {
            return mUserId;
        }

        private boolean isValidFor(int userId) {
            return Info.this.isValid() && Info.this.mUserId == userId;
        }

        /**
         * A null list and a list without a match both clear the account; null entries and type 1
         * accounts of other users are skipped, and the first match wins.
         */
        private void setCashAccount(List<CashAccount> cashAccounts) {
            if (cashAccounts == null) {
                setAliCashAccount(null);
                return;
            }

            for (CashAccount cashAccount : cashAccounts) {
                if (cashAccount != null) {
                    // type 1 为支付宝账号
                    if (cashAccount.type == 1) {
                        if (cashAccount.uid == mUserId) {
                            setAliCashAccount(cashAccount);
                            return;
                        }
                    }
                }
            }

            setAliCashAccount(null);
        }
    }

}
