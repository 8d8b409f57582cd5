/*
 * Confirms payment of an order by posting a payment object, with the bearer token, to the
 * confirmPay endpoint, and returns the AlipaySignatureResponse from the reply envelope. The whole
 * order amount is assigned to the third-party payment, with the coupon and balance amounts at
 * zero.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.AlipaySignatureResponse;
import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class PayOrderOperator extends NetworkOperator<AlipaySignatureResponse> {
    public static final String PAY_URL = "http://api.hw.milera.com.cn/pay/confirmPay";
    String token;
    int orderId;
    int orderMoney;

    public PayOrderOperator(int orderId, String token, int orderMoney) {
        this.token = token;
        this.orderId = orderId;
        this.orderMoney = orderMoney;
    }

    @Override
    public AlipaySignatureResponse doRequest() throws RequestFailException {
        PayOrderId payOrderId = new PayOrderId();
        // thirdPayMoney copies orderMoney, so an order of 2500 sends orderMoney 2500,
        // thirdPayMoney 2500, couponPayMoney 0 and balancePayMoney 0, in whatever units the caller
        // passes.
        payOrderId.orderId = orderId;
        payOrderId.orderMoney = orderMoney;
        payOrderId.thirdPayMoney = orderMoney;
        InternetUtil.InternetResponse response = InternetUtil.performCall(PAY_URL, payOrderId.toString(),token, InternetUtil.POST);
        // A status other than 200 throws before the body is logged or parsed.
        checkError(response);
        Log.d("paying", response.getResponseString());
        HttpResponse<AlipaySignatureResponse> responses = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<AlipaySignatureResponse>>() {
        }.getType());
        checkError(responses);
        Log.d("paying", responses.getResponse().toString());
        return responses.getResponse();
    }

    /**
     * Each serialized name equals its field name. couponId, thirdWay and orderType are always sent
     * with the fixed initial values set here.
     */
    private class PayOrderId extends RequestBaseObj {
        @SerializedName("orderId")
        int orderId;
        @SerializedName("orderMoney")
        int orderMoney;
        @SerializedName("couponId")
        int couponId =1;
        @SerializedName("couponPayMoney")
        int couponPayMoney = 0;
        @SerializedName("balancePayMoney")
        int balancePayMoney = 0;
        @SerializedName("thirdPayMoney")
        int thirdPayMoney;
        @SerializedName("thirdWay")
        int thirdWay = 1;
        @SerializedName("orderType")
        int orderType = 1;

    }
}
