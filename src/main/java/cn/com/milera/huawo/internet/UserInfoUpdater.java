/*
 * Sends a user's profile to the server with a PUT to USER_URL/{id} and returns the User from the
 * reply. The User is wrapped in a UserInfoUploadable, whose toString() forms the body. The raw
 * reply is checked, then parsed as HttpResponse<UserResponse>, checked again and unwrapped.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class UserInfoUpdater extends NetworkOperator<User> {

    public static final String USER_URL = "http://api.sketchservice.example/user";

    private User user;
    private int id;
    private String token;

    public UserInfoUpdater(User info, int id, String token) {
        this.user = info;
        this.id = id;
        this.token = token;
    }

    @Override
    public User doRequest() throws RequestFailException {
        UserInfoUploadable userInfoUploadable = new UserInfoUploadable();
        userInfoUploadable.user = this.user;

        // The id in the path comes from the constructor, not from the User object, so the two can
        // differ.
        InternetUtil.InternetResponse response = InternetUtil.performCall(USER_URL + "/" + this.id, userInfoUploadable.toString(), this.token, "PUT");
        checkError(response);

        Log.d("UserResponse", response.getResponseString());
        HttpResponse<UserResponse> loginResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<UserResponse>>() {}.getType());
        checkError(loginResponse);

        return loginResponse.getResponse().getUser();

    }

    private class UserInfoUploadable extends RequestBaseObj {
        User user;
    }

}
