/*
 * Sends a payment account to the account-update endpoint with a PUT and returns the decoded
 * PaymentAccountsResponse. The caller gives the account and auth token, then calls doRequest.
 * doRequest sends the account, checks the raw reply, parses the JSON into an HttpResponse wrapper,
 * checks that wrapper too, and then unwraps it.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.PaymentAccount;
import cn.com.milera.huawo.model.PaymentAccountsResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class PaymentAccountOperator extends NetworkOperator<PaymentAccountsResponse> {
    public static final String ACCOUNT_URL = "http://api.sketchservice.example/users/updateAccount";
    String token;
    PaymentAccount account;

    public PaymentAccountOperator(PaymentAccount account, String token) {
        this.token = token;
        this.account = account;
    }

    @Override
    public PaymentAccountsResponse doRequest() throws RequestFailException {
        // The account's toString() is used as the request body, and the token is passed to
        // performCall along with the PUT verb.
        InternetUtil.InternetResponse response = InternetUtil.performCall(ACCOUNT_URL, account.toString(), token, "PUT");
        checkError(response);

        Log.d("account", response.getResponseString());
        HttpResponse<PaymentAccountsResponse> accountInternetResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<PaymentAccountsResponse>>() {
        }.getType());
        checkError(accountInternetResponse);
        Log.d("account", accountInternetResponse.getResponse().toString());
        return accountInternetResponse.getResponse();
    }

}
