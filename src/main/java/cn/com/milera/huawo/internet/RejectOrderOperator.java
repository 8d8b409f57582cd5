/*
 * Refuses an order on the server by POSTing the order id and user id, and returns the resulting
 * OrderResponse. doRequest copies the constructor's ids into a fresh AOrder and sends its
 * toString() with the token. It then checks the raw reply, and parses and checks the JSON wrapper
 * before unwrapping it.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.OrderResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class RejectOrderOperator extends NetworkOperator<OrderResponse> {
    public static final String ORDER_URL = "http://api.sketchservice.example/order/refuseOrder";

    int orderId;
    int userId;
    String token;

    public RejectOrderOperator(int orderId, int userId, String token) {
        this.token = token;
        this.orderId = orderId;
        this.userId = userId;
    }

    @Override
    public OrderResponse doRequest() throws RequestFailException {
        // A new body object is built on each call, so calling doRequest twice sends the same ids
        // again.
        AOrder aOrder = new AOrder();
        aOrder.orderId = orderId;
        aOrder.userId = userId;
        InternetUtil.InternetResponse response = InternetUtil.performCall(ORDER_URL, aOrder.toString(), token, "POST");
        checkError(response);
        Log.d("accepting", response.getResponseString());
        HttpResponse<OrderResponse> acceptResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<OrderResponse>>() {
        }.getType());
        checkError(acceptResponse);
        Log.d("accepting", acceptResponse.getResponse().toString());

        return acceptResponse.getResponse();
    }

    /**
     * When Gson serializes this object, it writes these fields under the keys orderId and userId.
     */
    private class AOrder extends RequestBaseObj {
        @SerializedName("orderId")
        int orderId;
        @SerializedName("userId")
        int userId;
    }
}
