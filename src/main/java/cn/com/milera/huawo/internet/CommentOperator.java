/*
 * Posts a new comment on a drawing and decodes the reply into a CommentResponse. The body is the
 * string form of the CommentReply, sent with the token to the drawing's comments URL.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.CommentReply;
import cn.com.milera.huawo.model.CommentResponse;
import cn.com.milera.huawo.model.HttpResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class CommentOperator extends NetworkOperator<CommentResponse> {
	public static final String COMMENT_URL = "http://api.sketchapp.example/drawings";
	int drawingId;
	String token;
	String url;
	
	CommentReply comment;

	public CommentOperator(int drawingId, CommentReply comment, String token) {
		this.drawingId = drawingId;
		this.token = token;
		// This is the same comments path the list operator reads, e.g. /drawings/5/comments, but
		// here it is targeted with POST.
		this.url = COMMENT_URL + "/" + drawingId + "/comments";
		this.comment = comment;
	}

	@Override
	public CommentResponse doRequest() throws RequestFailException {
		// A null comment ends the call with a null result and no network request, so callers must
		// handle a null return as well as exceptions.
		if (comment == null)
			return null;
		Log.d("Comment", url);
		InternetUtil.InternetResponse response = InternetUtil.performCall(url, comment.toString(), token,
				"POST");
		checkError(response);
		Log.d("Comment", response.getResponseString());
		HttpResponse<CommentResponse> commentResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<CommentResponse>>() {
				}.getType());
		checkError(commentResponseHttpResponse);
		Log.d("Comment", commentResponseHttpResponse.getResponse().toString());
		return commentResponseHttpResponse.getResponse();
	}
}
