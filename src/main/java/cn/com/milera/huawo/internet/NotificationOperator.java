/*
 * Fetches a user's notification list with a GET that carries the bearer token. The URL is either
 * built from a user id or given whole, and the payload of the reply envelope is returned.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.NotificationListResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class NotificationOperator extends NetworkOperator<NotificationListResponse> {
    public static final String NOTIFICATION_URL = "http://api.hw.milera.com.cn/users";
    int userId;
    String token;
    String url;

    /**
     * Returns the same URL the id constructor builds; user 42 gives .../users/42/notifications.
     */
    public static String getInitialUrl(int userId) {
        return "http://api.hw.milera.com.cn/users/" + userId + "/notifications";
    }

    public NotificationOperator(int userId, String token) {
        this.userId = userId;
        this.token = token;
        this.url = "http://api.hw.milera.com.cn/users/" + userId + "/notifications";
    }

    /**
     * Uses url unchanged, with no base-URL fixing; userId stays 0.
     */
    public NotificationOperator(String url, String token) {
        this.token = token;
        this.url = url;
    }

    @Override
    public NotificationListResponse doRequest() throws RequestFailException {
        Log.d("NotificationURL", this.url);
        // A GET sends no body, so the empty argument string is never transmitted.
        InternetUtil.InternetResponse response = InternetUtil.performCall(this.url, "", token, InternetUtil.GET);
        checkError(response);
        Log.d("Notification", response.getResponseString());
        HttpResponse<NotificationListResponse> responses = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<NotificationListResponse>>() {
        }.getType());
        checkError(responses);
        // toString is called on the payload, so the reply must contain one.
        Log.d("Notification", responses.getResponse().toString());
        return responses.getResponse();
    }
}
