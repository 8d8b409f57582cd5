package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * token is sent only by the calls that sign in.
 */
public class UserResponse extends ResponseBase {
    @SerializedName("user")
    User user;

    @SerializedName("token")
    String token;

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }
}
