/*
 * Places an order for a photo with an artist and an amount, and returns the server's
 * OrderResponse. The constructor packs artist id, money and photo id into one SubmittingOrder.
 * doRequest POSTs its toString() with the token, checks the raw reply, then parses and checks the
 * JSON wrapper before unwrapping it.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.OrderResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SubmitOrderOperator extends NetworkOperator<OrderResponse> {
    public static final String PAY_URL = "http://api.sketchservice.example/order/placeOrder";
    /**
     * This object is built once in the constructor and reused by every doRequest call.
     */
    SubmittingOrder submittingOrder;
    String token;

    public SubmitOrderOperator(int artistId, double money, int photoId, String token) {
        this.token = token;
        submittingOrder = new SubmittingOrder();
        submittingOrder.artistId = artistId;
        submittingOrder.money = money;
        submittingOrder.photoId = photoId;
    }

    @Override
    public OrderResponse doRequest() throws RequestFailException {
        InternetUtil.InternetResponse response = InternetUtil.performCall(PAY_URL, submittingOrder.toString(), token, "POST");
        checkError(response);
        Log.d("submitting", response.getResponseString());
        HttpResponse<OrderResponse> submittingResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<OrderResponse>>() {
        }.getType());
        checkError(submittingResponse);
        Log.d("submitting", submittingResponse.getResponse().toString());

        return submittingResponse.getResponse();
    }

    private class SubmittingOrder extends RequestBaseObj {
        @SerializedName("artistId")
        int artistId;
        /**
         * The Java field is money, but Gson writes it under the key amount; for example, money
         * 12.5 is sent as amount 12.5.
         */
        @SerializedName("amount")
        double money;
        @SerializedName("photoId")
        int photoId;
    }
}
