/*
 * Fetches a user's payment accounts with a GET that carries the bearer token, sent to the user's
 * getAccounts path, and returns the payload of the parsed reply envelope.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.PaymentAccountsResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class PaymentAccountListOperator extends NetworkOperator<PaymentAccountsResponse> {
    public static final String PAYMENT_URL = "http://api.hw.milera.com.cn/users/";
    String token;
    int userId;
    String url;

    public PaymentAccountListOperator(int userId, String token) {
        this.token = token;
        this.userId = userId;
        // Built once at construction; user 7 gives .../users/7/getAccounts.
        this.url = "http://api.hw.milera.com.cn/users/" + userId + "/getAccounts";
    }

    @Override
    public PaymentAccountsResponse doRequest() throws RequestFailException {
        InternetUtil.InternetResponse response = InternetUtil.performCall(this.url, "",token, InternetUtil.GET);
        // A non-200 status, including a local failure reported as 500, throws a
        // RequestFailException that carries that response.
        checkError(response);
        Log.d("paymentAccounts", response.getResponseString());
        HttpResponse<PaymentAccountsResponse> responses = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<PaymentAccountsResponse>>() {
        }.getType());
        checkError(responses);
        // Logging calls toString on the payload, so the reply must include one.
        Log.d("paymentAccounts", responses.getResponse().toString());
        return responses.getResponse();
    }

}
