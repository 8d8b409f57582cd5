/*
 * Changes a user's password with a POST to a per-user URL whose body carries the old and new
 * password, authorised by the token. The URL is fixed in the constructor, so userId must be known
 * up front. doRequest fills the body, checks the raw reply, decodes the HttpResponse envelope into
 * a UserResponse and checks it before returning the payload.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.UserResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class ChangePasswordOperator extends NetworkOperator<UserResponse> {
	public static final String CHANGE_PASSWORD_URL = "http://api.sketchapp.example/users/";
	private String newPassword;
	private String oldPassword;
	private String token;
	private int userId;

	private String url;

	private class PasswordChangeObj extends RequestBaseObj {
		/**
		 * Gson writes these fields under the snake_case keys new_password and old_password, not
		 * under the Java field names.
		 */
		@SerializedName("new_password")
		String newPassword;

		@SerializedName("old_password")
		String oldPassword;
	}

	public ChangePasswordOperator(int userId, String oldPassword,
			String newPassword, String token) {
		this.token = token;
		this.userId = userId;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		// For userId 12 this gives the path /users/12/password under the API host.
		this.url = CHANGE_PASSWORD_URL + userId + "/password";
	}

	@Override
	public UserResponse doRequest() throws RequestFailException {
		PasswordChangeObj passwordChangeObj = new PasswordChangeObj();
		passwordChangeObj.newPassword = newPassword;
		passwordChangeObj.oldPassword = oldPassword;
		InternetUtil.InternetResponse response = InternetUtil.performCall(url,
				passwordChangeObj.toString(), token, "POST");
		checkError(response);
		Log.d("PasswordChange", response.getResponseString());
		HttpResponse<UserResponse> loginResponse = SimpleGson.getSimpleGson()
				.fromJson(response.getResponseString(),
						new TypeToken<HttpResponse<UserResponse>>() {
						}.getType());
		checkError(loginResponse);
		return loginResponse.getResponse();
	}
}
