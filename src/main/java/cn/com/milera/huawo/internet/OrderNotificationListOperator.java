/*
 * Fetches a user's order notifications with a GET that carries the bearer token and returns the
 * payload of the parsed reply envelope. The URL comes from a user id, or from a given URL that may
 * be relative to the API host.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.OrderNotificationListResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class OrderNotificationListOperator extends NetworkOperator<OrderNotificationListResponse> {

    public static final String ORDER_NOTIFICATION_URL = "http://api.hw.milera.com.cn/users";
    String url;
    String token;

    /**
     * Same URL the id constructor builds, for example .../users/7/getOrderNotification.
     */
    public static String getInitialUrl(int userId) {
        return "http://api.hw.milera.com.cn/users/" + userId + "/getOrderNotification";
    }

    public OrderNotificationListOperator(int userId, String token) {
        this.token = token;
        this.url = "http://api.hw.milera.com.cn/users/" + userId + "/getOrderNotification";
    }

    /**
     * fixUrl adds the host when url lacks it, so "/users/7/getOrderNotification?page=2" becomes a
     * full URL, while a full URL is kept as given.
     */
    public OrderNotificationListOperator(String url, String token) {
        this.token = token;
        this.url = fixUrl("http://api.hw.milera.com.cn" ,url);
    }

    @Override
    public OrderNotificationListResponse doRequest() throws RequestFailException {
        Log.d("OrderNotificationUrl", this.url);
        InternetUtil.InternetResponse response = InternetUtil.performCall(this.url, "", token, InternetUtil.GET);
        // A non-200 status throws before parsing.
        checkError(response);
        Log.d("OrderNotification", response.getResponseString());
        HttpResponse<OrderNotificationListResponse> responses = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<OrderNotificationListResponse>>() {
        }.getType());
        checkError(responses);
        Log.d("OrderNotification", responses.getResponse().toString());
        return responses.getResponse();
    }

}
