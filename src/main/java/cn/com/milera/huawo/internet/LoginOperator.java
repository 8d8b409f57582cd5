/*
 * Logs a user in by POSTing the LoginInfo's toString text to the login endpoint without a token,
 * then returns the UserResponse from the parsed HttpResponse envelope.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class LoginOperator extends NetworkOperator<UserResponse> {
    public static final String LOGIN_URL = "http://api.hw.milera.com.cn/user/login";
    private LoginInfo info;

    public LoginOperator(LoginInfo info) {
        this.info = info;
    }

    @Override
    public UserResponse doRequest() throws RequestFailException {
        InternetUtil.InternetResponse resp = InternetUtil.performCall(LOGIN_URL, info.toString(), InternetUtil.POST);
        // Any status other than 200, including a local failure reported as 500, throws before the
        // body is logged or parsed.
        checkError(resp);
        Log.d("LoginResponse", resp.getResponseString());
        HttpResponse<UserResponse> loginResponse = SimpleGson.getSimpleGson().fromJson(resp.getResponseString(), new TypeToken<HttpResponse<UserResponse>>() {
        }.getType());
        // Gson yields null for an empty body, and that null is thrown as a failure.
        checkError(loginResponse);
        return loginResponse.getResponse();
    }
}
