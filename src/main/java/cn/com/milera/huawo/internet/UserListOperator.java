/*
 * Fetches a page of users with a GET and returns the decoded UserListResponse. Each constructor
 * fixes the URL. One builds it from offset, limit and an optional order. The other takes a ready
 * URL, such as one from the static follower and following helpers, and passes it through fixUrl
 * with the host. doRequest sends an empty body with the token, checks the raw reply, then parses,
 * checks and unwraps the JSON wrapper.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.UserListResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class UserListOperator extends NetworkOperator<UserListResponse> {
    public static final String USER_URL = "http://api.sketchservice.example/users/getusers";

    int offset;
    int limit;
    String rank;
    String token;
    String url;

    //返回关注userId的用户列表的地址
    public static String getInitialUrlFollowerUsers(int userId, int offset, int limit) {
        // Example: userId 7, offset 0 and limit 20 give the host plus
        // /users/7/followers?offset=0&limit=20.
        return "http://api.sketchservice.example" + String.format("/users/%d/followers?offset=%d&limit=%d", userId, offset, limit);
    }

    //返回userId关注的用户列表的地址
    public static String getInitialUrlFollowingUsers(int userId, int offset, int limit) {
        return "http://api.sketchservice.example" + String.format("/users/%d/following?offset=%d&limit=%d", userId, offset, limit);
    }

    public UserListOperator(int offset, int limit, String rank, String token) {
        this.offset = offset;
        this.limit = limit;
        this.rank = rank;

        this.token = token;
        String orderString = "";
        // A null rank leaves the order parameter out; for example, offset 0, limit 10 and rank hot
        // give USER_URL?offset=0&limit=10&order=hot.
        if (rank != null) {
            orderString = "&order=" + rank;
        }

        this.url = USER_URL + "?offset=" + this.offset + "&limit=" + this.limit + orderString;
    }

    public UserListOperator(String url, String token) {
        this.token = token;
        this.url = url;

        this.url = fixUrl("http://api.sketchservice.example", this.url);
    }


    @Override
    public UserListResponse doRequest() throws RequestFailException {

        InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token, "GET");
        checkError(response);

        Log.d("User", response.getResponseString());
        HttpResponse<UserListResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<UserListResponse>>() {
        }.getType());
        checkError(drawingResponseHttpResponse);

        return drawingResponseHttpResponse.getResponse();
    }
}
