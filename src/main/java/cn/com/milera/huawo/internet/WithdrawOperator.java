/*
 * Posts a withdrawal request with the caller's token and returns the parsed result. The raw call
 * and the parsed HttpResponse<ResponseBase> each go through checkError, in that order. The body is
 * logged before parsing and the payload is logged after it.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.ResponseBase;
import cn.com.milera.huawo.model.Withdraw;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class WithdrawOperator extends NetworkOperator<ResponseBase>{
	public static final String WITHDRAW_URL = "http://api.service.example/users/getMyCash";
	String token;
	Withdraw withdraw;
	public WithdrawOperator(Withdraw withdraw, String token) {
		this.token = token;
		this.withdraw = withdraw;
	}
	@Override
	public ResponseBase doRequest() throws RequestFailException {
		// The request body is whatever Withdraw.toString() produces.
		InternetUtil.InternetResponse response = InternetUtil.performCall(WITHDRAW_URL,
				withdraw.toString(), token, "POST");
		checkError(response);
		Log.d("withdraw", response.getResponseString());
		final HttpResponse<ResponseBase> httpResponse = SimpleGson.getSimpleGson()
				.fromJson(response.getResponseString(), new TypeToken<HttpResponse<ResponseBase>>(){}.getType());
		checkError(httpResponse);
		// getResponse() must be non-null by this point, because toString() is called on it before
		// the return.
		Log.d("withdraw", httpResponse.getResponse().toString());
		return httpResponse.getResponse();
	}
	
}
