/*
 * Posts a cell number, a new password and an SMS code to the new-password endpoint without a
 * token, and returns the User inside the parsed UserResponse.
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

public class NewPasswordOperator extends NetworkOperator<User> {
    public static final String NEW_PASSWORD_URL = "http://api.hw.milera.com.cn/auth/new-password";
    private LoginInfo info;

    String cell;
    String password;
    String smsCode;

    public NewPasswordOperator(String cell, String password, String smsCode) {
        this.cell = cell;
        this.password = password;
        this.smsCode = smsCode;
    }

    @Override
    public User doRequest() throws RequestFailException {
        // The request body is the toString text of this object, filled from the constructor values
        // on every call.
        NewPasswordObj newPasswordObj = new NewPasswordObj();
        newPasswordObj.cell = cell;
        newPasswordObj.newPassword = password;
        newPasswordObj.smsCode = smsCode;
        InternetUtil.InternetResponse resp = InternetUtil.performCall(NEW_PASSWORD_URL, newPasswordObj.toString(), InternetUtil.POST);
        // Any status other than 200 throws here, so only a successful reply is logged and parsed.
        checkError(resp);
        Log.d("newPassword", resp.getResponseString());
        HttpResponse<UserResponse> response = SimpleGson.getSimpleGson().fromJson(resp.getResponseString(), new TypeToken<HttpResponse<UserResponse>>() {
        }.getType());
        checkError(response);
        // checkError rejects only a null envelope, so this unwrapping expects the reply to carry a
        // payload that holds a user.
        return response.getResponse().getUser();
    }

    /**
     * Request fields; the SerializedName values give the keys Gson writes: cell, new_password and
     * sms_code.
     */
    private class NewPasswordObj extends RequestBaseObj {
        @SerializedName("cell")
        String cell;
        @SerializedName("new_password")
        String newPassword;
        @SerializedName("sms_code")
        String smsCode;
    }
}
