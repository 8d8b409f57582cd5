/*
 * Creates an account by posting a cell number, a password and an SMS code to the user-create
 * endpoint without a token, and returns the User from the parsed UserResponse.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class NewUserOperator extends NetworkOperator<User> {
    public static final String NEW_USER_URL = "http://api.hw.milera.com.cn/user/create";
    private LoginInfo info;

    String cell;
    String password;
    String smsCode;

    public NewUserOperator(String cell, String password, String smsCode) {
        this.cell = cell;
        this.password = password;
        this.smsCode = smsCode;
    }

    @Override
    public User doRequest() throws RequestFailException {
        // The body is this object's toString text, built from the constructor values each time
        // doRequest runs.
        NewUserObj newUserObj = new NewUserObj();
        newUserObj.cell = cell;
        newUserObj.password = password;
        newUserObj.smsCode = smsCode;
        InternetUtil.InternetResponse resp = InternetUtil.performCall(NEW_USER_URL, newUserObj.toString(), InternetUtil.POST);
        // A non-200 status, or a local failure reported as 500, throws before the body is logged.
        checkError(resp);
        Log.d("New User", resp.getResponseString());
        HttpResponse<UserResponse> response = SimpleGson.getSimpleGson().fromJson(resp.getResponseString(), new TypeToken<HttpResponse<UserResponse>>() {
        }.getType());
        checkError(response);
        // Only a null envelope is rejected above, so this line expects a payload that holds a
        // user.
        return response.getResponse().getUser();
    }

    /**
     * Gson writes these fields under the keys cell, password and sms_code, as set by
     * SerializedName.
     */
    private class NewUserObj extends RequestBaseObj {
        @SerializedName("cell")
        String cell;
        @SerializedName("password")
        String password;
        @SerializedName("sms_code")
        String smsCode;
    }
}
