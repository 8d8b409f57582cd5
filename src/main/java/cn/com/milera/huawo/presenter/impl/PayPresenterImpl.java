/*
 * Runs the payment step of an order: the constructor loads the pending PaymentData into the view
 * or closes the view when there is none, and startPay submits the order and then requests an
 * Alipay payment signature for it. The two requests are chained, so payment is requested only for
 * an order the server has just created.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.PaymentData;
import cn.com.milera.huawo.interactor.OrderInteractor;
import cn.com.milera.huawo.interactor.callback.OrderCallback;
import cn.com.milera.huawo.interactor.callback.OrderSignCallback;
import cn.com.milera.huawo.interactor.impl.OrderInteractorImpl;
import cn.com.milera.huawo.model.AlipayOrderSignature;
import cn.com.milera.huawo.model.Order;
import cn.com.milera.huawo.presenter.PayPresenter;
import cn.com.milera.huawo.viewmodel.PaymentPageView;

public class PayPresenterImpl extends PresenterImplBase implements PayPresenter {

    //attributes
    boolean isOperating = false;
    PaymentPageView view;
    PaymentData paymentData;

    OrderInteractor interactor;

    //constructor
    public PayPresenterImpl(DataManager dataManager, PaymentPageView view) {
        this.view = view;
        setDataManager(dataManager);
        // startPay relies on this data and on the interactor, both set only when PaymentData
        // exists.
        paymentData = getDataManager().getAppData().getPaymentData();

        if (paymentData == null) {
            view.finishThisView();
        } else {
            view.setOrderingFromUser(paymentData.getOrderingFromUser());
            view.setPhotoView(paymentData.getOrderingPhoto());
            view.setPrice(paymentData.getPrice());
            interactor = new OrderInteractorImpl(getDataManager());
        }


    }

    //methods

    @Override
    public void refreshViews() {

    }

    @Override
    public void clearData() {

    }

    @Override
    public void startPay() {
        // The busy flag stops repeated taps from submitting duplicate orders; it is cleared at
        // each of the three end points below.
        if (!isOperating) {
            isOperating = true;
            view.showPaying();
            // The order is built from the ordering user's id, the price and the chosen photo's id.
            interactor.submitOrder(paymentData.getOrderingFromUser().getId(), paymentData.getPrice(), paymentData.getOrderingPhoto().getId(), new OrderCallback() {
                @Override
                public void onSuccess(Order order) {
                    // The new order's id and the same price are sent for payment; the returned
                    // signature string is handed to the view to start the Alipay flow.
                    interactor.payOrder(order.getId(), paymentData.getPrice(), new OrderSignCallback() {
                        @Override
                        public void onSuccess(AlipayOrderSignature alipayOrderSignature) {
                            isOperating = false;
                            view.startPayingByAlipay(alipayOrderSignature.getSign());
                        }

                        @Override
                        public void onError(int responseCode, String data, String msg) {
                            isOperating = false;
                            view.showToastMessage(responseCode, data, msg);
                            view.cancelPaying();
                        }
                    });
                }

                @Override
                public void onError(int responseCode, String data, String msg) {
                    isOperating = false;
                    view.showToastMessage(responseCode, data, msg);
                    view.cancelPaying();
                }
            });
        }
    }
}
