/*
 * Runs order operations, each as one background request task: switching order taking on or off,
 * submitting, paying for, accepting and rejecting an order. Each request reads the token, and for
 * switching, accepting and rejecting also the current user id, from DataManager's app data when
 * the task's doRequest runs, not when the method is called. Results are unwrapped before they
 * reach the callback: order responses give only their order, and the payment response gives only a
 * signature wrapped in AlipayOrderSignature. Errors pass straight through as code, title and
 * message, and a null callback skips notification.
 */
package cn.com.milera.huawo.interactor.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.interactor.OrderInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.OrderCallback;
import cn.com.milera.huawo.interactor.callback.OrderSignCallback;
import cn.com.milera.huawo.internet.AcceptOrderOperator;
import cn.com.milera.huawo.internet.NetworkOperator;
import cn.com.milera.huawo.internet.OrderSwitchOffOperator;
import cn.com.milera.huawo.internet.OrderSwitchOnOperator;
import cn.com.milera.huawo.internet.PayOrderOperator;
import cn.com.milera.huawo.internet.RejectOrderOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.internet.SubmitOrderOperator;
import cn.com.milera.huawo.model.AlipayOrderSignature;
import cn.com.milera.huawo.model.AlipaySignatureResponse;
import cn.com.milera.huawo.model.OrderResponse;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.tools.RequestAsyncTask;

public class OrderInteractorImpl extends InteractorImplBase implements OrderInteractor {

    public OrderInteractorImpl(DataManager _dataManager) {
        super(_dataManager);
    }



    /**
     * Picks the on or off operator from the flag. Both take the same user id and token and return
     * a plain ResponseBase, so the callback learns only whether the request succeeded or failed.
     */
    public void toggleOrderSwitch(final boolean orderSwitch,final GeneralCallback callback){

        RequestAsyncTask<ResponseBase> requestAsyncTask = new RequestAsyncTask<ResponseBase>(){

            @Override
            protected ResponseBase doRequest() throws RequestFailException {
                // Declared as the NetworkOperator base type, so that one doRequest call below
                // serves both branches.
                NetworkOperator<ResponseBase> operator;
                if (orderSwitch) {
                    operator = new OrderSwitchOnOperator( getDataManager().getAppData().getCurrentUser().getId(),
                            getDataManager().getAppData().getToken());
                }
                else{
                    operator = new OrderSwitchOffOperator( getDataManager().getAppData().getCurrentUser().getId(),
                            getDataManager().getAppData().getToken());
                }
                return operator.doRequest();

            }

            @Override
            protected void onSuccess(ResponseBase object) {
                // The ResponseBase itself is not inspected; any successful response counts as
                // success.
                if (callback!=null){
                    callback.onSuccess();
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback!=null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);

    }

    /**
     * Sends the artist id, amount and photo id together with the token. Unlike accept and reject,
     * the current user id is not sent.
     */
    @Override
    public void submitOrder(final int artistId, final double amount, final int photoId, final OrderCallback callback) {

        RequestAsyncTask<OrderResponse> requestAsyncTask = new RequestAsyncTask<OrderResponse>(){

            @Override
            protected OrderResponse doRequest() throws RequestFailException {
                // The token is read inside doRequest, so it is whatever token is stored when the
                // task runs.
                SubmitOrderOperator operator = new SubmitOrderOperator(artistId, amount, photoId,
                        getDataManager().getAppData().getToken());
            return operator.doRequest();

            }

            @Override
            protected void onSuccess(OrderResponse response) {
                if (callback!=null){
                    // Only the order is passed on; the rest of the OrderResponse is dropped.
                    callback.onSuccess(response.getOrder());
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback!=null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);


    }

    /**
     * Requests a payment signature for an order and amount. The callback receives only the sign
     * string taken from the response's paySignInfo, wrapped in a new AlipayOrderSignature.
     */
    @Override
    public void payOrder(final int orderId, final int orderMoney, final OrderSignCallback callback) {

        RequestAsyncTask<AlipaySignatureResponse> requestAsyncTask = new RequestAsyncTask<AlipaySignatureResponse>(){

            @Override
            protected AlipaySignatureResponse doRequest() throws RequestFailException {

                // The argument order differs from the other operators here: the token comes before
                // the money instead of last.
                PayOrderOperator operator = new PayOrderOperator(orderId,
                        getDataManager().getAppData().getToken(), orderMoney);
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(AlipaySignatureResponse signatureResponse) {
                if (callback!=null){
                    // The signature is read through the public fields paySignInfo and sign rather
                    // than through getters.
                    callback.onSuccess(new AlipayOrderSignature(signatureResponse.paySignInfo.sign));
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback!=null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);
    }

    /**
     * Accept and reject differ only in their operator: both send the order id, the current user id
     * and the token, and both hand the returned order to the callback.
     */
    @Override
    public void acceptOrder(final int orderId, final OrderCallback callback) {

        RequestAsyncTask<OrderResponse> requestAsyncTask = new RequestAsyncTask<OrderResponse>(){

            @Override
            protected OrderResponse doRequest() throws RequestFailException {

                // The current user id and token are read when the task runs, from whatever
                // DataManager holds then.
                AcceptOrderOperator operator = new AcceptOrderOperator(orderId,
                        getDataManager().getAppData().getCurrentUser().getId(),
                        getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(OrderResponse response) {
                if (callback!=null){
                    callback.onSuccess(response.getOrder());
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback!=null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);
    }

    @Override
    public void rejectOrder(final int orderId, final OrderCallback callback) {

        RequestAsyncTask<OrderResponse> requestAsyncTask = new RequestAsyncTask<OrderResponse>(){

            @Override
            protected OrderResponse doRequest() throws RequestFailException {

                // Built the same way as AcceptOrderOperator: order id first, then the current user
                // id and the token.
                RejectOrderOperator operator = new RejectOrderOperator(orderId,
                        getDataManager().getAppData().getCurrentUser().getId(),
                        getDataManager().getAppData().getToken());
                return operator.doRequest();
            }

            @Override
            protected void onSuccess(OrderResponse response) {
                if (callback!=null){
                    // As with accept, only the order from the response reaches the callback.
                    callback.onSuccess(response.getOrder());
                }
            }

            @Override
            protected void onError(int code, String title, String errorMessage) {
                if (callback!=null){
                    callback.onError(code, title, errorMessage);
                }
            }
        };

        runAsyncTask(requestAsyncTask);
    }
}
