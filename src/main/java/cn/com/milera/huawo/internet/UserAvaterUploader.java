/*
 * Uploads an avatar image for the token's user and returns the User carried in the reply.
 * doRequest posts the image through postImage and checks the raw reply. It then parses the reply
 * as HttpResponse<UserResponse>, checks that wrapper and returns the user inside.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class UserAvaterUploader extends NetworkOperator<User> {

    public static final String USER_AVATAR_URL = "http://api.sketchservice.example/user/avatar/upload";

    private String avatar;
    private String token;

    public UserAvaterUploader(String avatar, String token) {
        this.avatar = avatar;
        this.token = token;
    }

    @Override
    public User doRequest() throws RequestFailException {
        // avatar is passed to postImage as it is, the same way PhotoUploadOperator passes its file
        // name.
        InternetUtil.InternetResponse response = InternetUtil.postImage(USER_AVATAR_URL, avatar, token);
        checkError(response);

        Log.d("AvatarUploader", response.getResponseString());
        HttpResponse<UserResponse> loginResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<UserResponse>>() {
        }.getType());
        checkError(loginResponse);

        return loginResponse.getResponse().getUser();
    }
}
