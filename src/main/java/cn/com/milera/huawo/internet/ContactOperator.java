/*
 * Uploads the user's contact list with a POST to the import-contact endpoint and decodes the reply
 * as a UserListResponse. The envelope is checked before its payload is returned.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.ContactList;
import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.UserListResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class ContactOperator extends NetworkOperator<UserListResponse> {
	/**
	 * Despite its name, this constant holds the import-contact endpoint.
	 */
	public static final String COMMENT_URL = "http://api.sketchapp.example/users/import-contact";
	String token;
	ContactList contactList;

	public ContactOperator(ContactList contactList, String token) {
		this.contactList = contactList;
		this.token = token;
	}

	@Override
	public UserListResponse doRequest() throws RequestFailException {
		// With no contact list, null is returned without contacting the server.
		if (contactList == null)
			return null;
		// The whole list is logged in its string form before it is sent.
		Log.d("ContactList", contactList.toString());
		InternetUtil.InternetResponse response = InternetUtil.performCall(COMMENT_URL, contactList.toString(), token,
				"POST");
		checkError(response);
		Log.d("ContactList", response.getResponseString());
		HttpResponse<UserListResponse> commentResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<UserListResponse>>() {
				}.getType());
		checkError(commentResponseHttpResponse);
		Log.d("ContactList", commentResponseHttpResponse.getResponse().toString());
		return commentResponseHttpResponse.getResponse();
	}
}
