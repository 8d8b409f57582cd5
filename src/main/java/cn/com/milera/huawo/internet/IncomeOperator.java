/*
 * Reads the balance with a GET to the fixed myBalance endpoint with an empty body, and decodes the
 * envelope into an IncomeResponse. The request URL has no user id, so the token is the only
 * per-user value sent.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.IncomeResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class IncomeOperator extends NetworkOperator<IncomeResponse> {
	public static final String INCOME_URL = "http://api.sketchapp.example/pay/myBalance";
	String token;
	String url;
	int userId;
	
	/**
	 * Builds a page address on the m. host rather than the API host: userId 7 gives
	 * /users/7/myIncomeList. doRequest does not call it.
	 */
	public static String getIncomeListURL(int userId) {
		return "http://m.sketchapp.example" + "/users/" + userId + "/" + "myIncomeList";
	}
	
	public static String getIncomeMonthlySummaryURL(int userId) {
		return "http://m.sketchapp.example" + "/users/" + userId + "/" + "myIncomeSummary";
	}

	public IncomeOperator(int userId, String token) {
		this.token = token;
		this.userId = userId;
		this.url = INCOME_URL;
	}

	@Override
	public IncomeResponse doRequest() throws RequestFailException {
		InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token, "GET");
		checkError(response);
		Log.d("income", response.getResponseString());
		HttpResponse<IncomeResponse> httpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<IncomeResponse>>() {
				}.getType());
		checkError(httpResponse);
		Log.d("income", httpResponse.getResponse().toString());
		return httpResponse.getResponse();
	}
}
