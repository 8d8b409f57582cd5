/*
 * Fetches a user's order notification groups with a GET that carries the bearer token, sent to the
 * user's getOrderNotificationGroup path, and returns the payload of the parsed reply envelope.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.OrderGroupResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class OrderNotificationGroupOperator extends NetworkOperator<OrderGroupResponse> {

    public static final String NOTIFICATION_URL = "http://api.hw.milera.com.cn/users";
    String token;
    String url;

    /**
     * The URL is fixed at construction; user 7 gives .../users/7/getOrderNotificationGroup.
     */
    public OrderNotificationGroupOperator(int userId, String token) {
        this.token = token;
        this.url = "http://api.hw.milera.com.cn/users/" + userId + "/getOrderNotificationGroup";
    }

    @Override
    public OrderGroupResponse doRequest() throws RequestFailException {
        Log.d("OrderGroup", this.url);
        InternetUtil.InternetResponse response = InternetUtil.performCall(this.url, "", token, InternetUtil.GET);
        // A status other than 200 throws before the body is logged or parsed.
        checkError(response);
        Log.d("OrderGroup", response.getResponseString());
        HttpResponse<OrderGroupResponse> responses = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<OrderGroupResponse>>() {
        }.getType());
        checkError(responses);
        // Logging calls toString on the payload, so it must be non-null.
        Log.d("OrderGroup", responses.getResponse().toString());
        return responses.getResponse();
    }
}
