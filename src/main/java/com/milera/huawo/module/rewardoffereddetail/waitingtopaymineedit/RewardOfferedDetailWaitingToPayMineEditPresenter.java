/*
 * Lets the reward owner split the reward money among the accepted submissions and submit that
 * split. The view supplies an OrdersRewardOfferedEditor, which keeps one amount per accept in a
 * map and starts from an even split. A submit tap checks the unassigned remainder and shows the
 * view's confirm dialog only when it is exactly zero. confirmToSubmit repeats the checks, shows a
 * loading dialog and runs RewardOfferedAllocateHelper.allocateOrder on the io scheduler, with
 * results handled on the main thread. Typed amounts are parsed, turned into hundredths and passed
 * back to the view with setSelectedPayMoney.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.ixtenor.acommon.util.ParseUtil;
import com.milera.app.BasePresenter;
import com.milera.app.SimpleMessageException;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.RewardOfferedAllocateHelper;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.Validator;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.SimpleMessage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RewardOfferedDetailWaitingToPayMineEditPresenter extends BasePresenter<RewardOfferedDetailWaitingToPayMineEditView> {

    @SuppressWarnings("unused")
    private static final String TAG = "RewardOfferedDetailWaitingToPayMineEditPresenter";

    public RewardOfferedDetailWaitingToPayMineEditPresenter(RewardOfferedDetailWaitingToPayMineEditView view) {
        super(view);
    }

    /**
     * Set in onInitBackground; the submit path reads the session manager and the API service, and
     * the holder keeps the allocate request's subscription.
     */
    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    /**
     * The submit tap and the confirm step share this tag through getSimpleEventTag, and each
     * action runs only when mark returns true.
     */
    private final EventTag mEventClick = EventTag.newTag();

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * Runs through runAfterInit and the click gate; the checks and the confirm dialog are in
     * dispatchSubmitClick.
     */
    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                if (getSimpleEventTag().mark(mEventClick)) {
                    dispatchSubmitClick();
                }
            }
        });
    }

    /**
     * Returns false only when the view is gone; otherwise it shows one of three toasts or the
     * confirm dialog. Only a remainder of exactly zero reaches the dialog, for example money 1000
     * with 600 and 400 assigned.
     */
    private boolean dispatchSubmitClick() {
        boolean handled = true;
        RewardOfferedDetailWaitingToPayMineEditView view = getView();
        if (view == null) {
            handled = false;
        } else {
            OrdersRewardOffered item = view.getDetailEditor().item;
            if (item == null || item.dCount <= 0) {
                ToastUtil.showMessage("当前无人完成揭榜，无法分配赏金");
            } else {
                if (view.getDetailEditor().getPayedMoneyRemain() < 0) {
                    ToastUtil.showMessage("赏金分配超过总额，请重新调整.");
                } else if (view.getDetailEditor().getPayedMoneyRemain() > 0) {
                    ToastUtil.showMessage("还有未分配的赏金，请完成分配");
                } else {
                    view.showSubmitConfirmDialog();
                }
            }
        }
        return handled;
    }

    public void confirmToSubmit() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                confirmToSubmitInternal();
            }
        });
    }

    /**
     * Runs the checks again because the editor may have changed while the dialog was open. This
     * path rejects any nonzero remainder.
     */
    private void confirmToSubmitInternal() {
        if (getSimpleEventTag().mark(mEventClick, 50)) {
            RewardOfferedDetailWaitingToPayMineEditView view = getView();
            if (view != null) {
                OrdersRewardOfferedEditor editor = view.getDetailEditor();
                OrdersRewardOffered item = editor.item;
                if (item == null || item.dCount <= 0) {
                    ToastUtil.showMessage("当前无人完成揭榜，无法分配赏金");
                } else {
                    if (editor.getPayedMoneyRemain() < 0) {
                        ToastUtil.showMessage("赏金分配超过总额，请重新调整.");
                    } else if (editor.getPayedMoneyRemain() > 0) {
                        ToastUtil.showMessage("还有未分配的赏金，请完成分配");
                    } else {
                        // The loading dialog is hidden either in onError or after a valid response
                        // in onNext.
                        view.showLoadingMessageDialog("处理中，请稍后...");

                        RewardOfferedAllocateHelper helper = new RewardOfferedAllocateHelper(mDefaultApiService);
                        // The allocation runs on the io scheduler and its callbacks on the main
                        // thread; setSubscription stores this request's subscription in the
                        // holder.
                        mDefaultSubscriptionHolder.setSubscription(helper.allocateOrder(editor, mSessionManager)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<ApiResponse<SimpleMessage>>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        RewardOfferedDetailWaitingToPayMineEditView view = getView();
                                        if (view != null) {
                                            // Falls back to the generic busy message when the
                                            // helper does not recognise the error.
                                            if (!ToastUtil.showDefaultNetworkThrowableMessage(e)) {
                                                ToastUtil.showMessage("服务器忙，请稍候再试");
                                            }
                                            view.hideLoadingMessageDialog();
                                        }
                                    }

                                    @Override
                                    public void onNext(ApiResponse<SimpleMessage> response) {
                                        // A failed check is rethrown as SimpleMessageException,
                                        // using the server's message when it has one. RxJava 1's
                                        // subscribe wrapper passes an exception thrown from onNext
                                        // to onError, which shows a message and hides the dialog.
                                        try {
                                            response.validateOrThrow();
                                        } catch (Validator.ValidateException e) {
                                            if (response.response != null && !TextUtils.isEmpty(response.response.message)) {
                                                throw new SimpleMessageException(response.response.message);
                                            } else {
                                                throw new SimpleMessageException("服务器忙，请稍候再试");
                                            }
                                        }

                                        // The view is fetched again because the screen may have
                                        // closed during the request; on success the screen closes
                                        // itself.
                                        RewardOfferedDetailWaitingToPayMineEditView view = getView();
                                        if (view != null) {
                                            view.hideLoadingMessageDialog();
                                            ToastUtil.showMessage("赏金分配成功");
                                            view.finishSelf();
                                        }
                                    }
                                }));
                    }
                }
            }
        }
    }

    /**
     * Parses with -1 as the fallback and drops any value below zero, so empty or negative input
     * never reaches the view. Any exception is only printed.
     */
    public void onPayMoneyInputChanged(String text) {
        try {
            final float payMoney = ParseUtil.getFloat(text, -1);
            if (payMoney >= 0) {
                runAfterInit(true, new Runnable() {
                    @Override
                    public void run() {
                        dispatchPayMoneyInputText(payMoney);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private boolean dispatchPayMoneyInputText(float payMoney) {
        boolean handled = true;
        RewardOfferedDetailWaitingToPayMineEditView view = getView();
        if (view == null) {
            handled = false;
        } else {
            // Converts to hundredths, for example 12.5 becomes 1250, rounded to the nearest
            // cent, so 0.53 stays 53.
            int payedMoneyInt = Math.round(payMoney * 100);
            view.setSelectedPayMoney(payedMoneyInt);
        }
        return handled;
    }

    public static class OrdersRewardOfferedEditor {

        /**
         * May be null; then the map stays empty and getPayedMoneyRemain returns 0.
         */
        public final OrdersRewardOffered item;

        /**
         * Amount per accept, keyed by accept id. Accepts with the same id share one entry, and the
         * sum of all values is the assigned total.
         */
        private final Map<Integer, Integer> mPayedMoneyMap = new HashMap<>();

        public OrdersRewardOfferedEditor(OrdersRewardOffered item) {
            this.item = item;

            // split the total money evenly among the submitted drawings
            if (this.item != null && this.item.dCount > 0) {
                int averageMoney = this.item.getTotalMoney() / this.item.dCount;
                OrdersRewardOfferedAccept first = null;
                if (this.item.ordersRewardAccepteds != null) {
                    for (OrdersRewardOfferedAccept accept : this.item.ordersRewardAccepteds) {
                        if (accept == null) {
                            continue;
                        }

                        if (first == null) {
                            first = accept;
                        }

                        setPayedMoney(accept, averageMoney);
                    }
                }
            }
        }

        /**
         * Returns 0 for a null accept or for one with no entry yet.
         */
        public int getPayedMoney(OrdersRewardOfferedAccept accept) {
            int money = 0;
            if (accept != null) {
                Integer payedMoney = mPayedMoneyMap.get(accept.id);
                if (payedMoney != null) {
                    money = payedMoney;
                }
            }
            return money;
        }

        /**
         * Remainder is item.money minus the map total; for example, money 1000 with entries 333,
         * 333 and 333 gives 1. A negative result means more than the total is assigned.
         */
        public int getPayedMoneyRemain() {
            return item == null ? 0 : item.money - getPayedMoney();
        }

        /**
         * Sums every map value, so only accepts that have an entry count.
         */
        public int getPayedMoney() {
            Collection<Integer> moneys = mPayedMoneyMap.values();
            int payedMoneyTotal = 0;
            for (int money : moneys) {
                payedMoneyTotal += money;
            }
            return payedMoneyTotal;
        }

        /**
         * Returns true only when a non-null accept's stored amount changes. An accept with no
         * entry reads as 0, so setting 0 on it stores nothing and returns false.
         */
        public boolean setPayedMoney(OrdersRewardOfferedAccept accept, int payedMoney) {
            boolean changed = false;
            if (accept != null) {
                // 是否发生了改变
                int oldPayedMoney = getPayedMoney(accept);
                if (oldPayedMoney == payedMoney) {
                    return changed;
                }

                changed = true;
                mPayedMoneyMap.put(accept.id, payedMoney);
            }
            return changed;
        }

    }

}
