/*
 * Loads one user by id with an authenticated GET and returns the user held inside the server's
 * JSON envelope. doRequest passes the raw result to checkError and logs the body. It then parses
 * the body with the shared Gson into HttpResponse<UserResponse>, checks that too, and unwraps two
 * levels.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class UserRetrieveOperator extends NetworkOperator<User> {
	public static final String USER_URL = "http://api.service.example/users";
	String token;
	int userId;
	public UserRetrieveOperator(int userId, String token) {
		this.userId = userId;
		this.token = token;
	}
	@Override
	public User doRequest() throws RequestFailException {
		// The id becomes a path segment, so id 42 calls USER_URL + "/42", and the request body is
		// empty.
		InternetUtil.InternetResponse response = InternetUtil.performCall(USER_URL + "/" + userId, "", token, "GET");
		checkError(response);
		Log.d("User", response.getResponseString());
		// The anonymous TypeToken keeps the generic type, so Gson fills response as a UserResponse
		// rather than a plain map.
		HttpResponse<UserResponse> httpResponse = SimpleGson.getSimpleGson()
	            .fromJson(response.getResponseString(), new TypeToken<HttpResponse<UserResponse>>(){}.getType());
		checkError(httpResponse);
		return httpResponse.getResponse().getUser();
	}
}
