/*
 * Fetches the comment list of a drawing with a GET that has an empty body and the token, and
 * decodes the HttpResponse envelope into a CommentListResponse. One constructor builds the URL
 * from a drawing id. The other takes a URL given by the caller.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.CommentListResponse;
import cn.com.milera.huawo.model.HttpResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class CommentListOperator extends NetworkOperator<CommentListResponse> {
	public static final String COMMENT_URL = "http://api.sketchapp.example/drawings";
	String token;
	String url;

	public CommentListOperator(int drawingId, String token) {
		this.token = token;
		// drawingId 5 yields /drawings/5/comments under the API host.
		this.url = COMMENT_URL + "/" + drawingId + "/comments";
	}
	
	public CommentListOperator(String url, String token) {
		this.token = token;
		// The given url goes through fixUrl, with the API host as its first argument, before it is
		// stored.
		this.url = fixUrl("http://api.sketchapp.example", url);
	}

	@Override
	public CommentListResponse doRequest() throws RequestFailException {
		Log.d("CommentUrl", url);
		InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token,
				"GET");
		checkError(response);
		Log.d("Comment", response.getResponseString());
		HttpResponse<CommentListResponse> commentListResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<CommentListResponse>>() {
				}.getType());
		checkError(commentListResponseHttpResponse);
		Log.d("CommentResponse", commentListResponseHttpResponse.getResponse().toString());
		return commentListResponseHttpResponse.getResponse();
	}
}
