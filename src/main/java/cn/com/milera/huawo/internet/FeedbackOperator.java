/*
 * Submits user feedback, a title and content, with a POST to the opinions/create endpoint and
 * returns the decoded ResponseBase. The constructor only stores values. doRequest builds the body,
 * checks the raw reply, decodes the HttpResponse envelope with SimpleGson and checks it before
 * returning its payload.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.ResponseBase;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class FeedbackOperator extends NetworkOperator<ResponseBase> {
	public static final String FEED_BACK_URL = "http://api.sketchapp.example/opinions/create";
	String token;
	String title;
	String content;

	/**
	 * Body object. It has no SerializedName annotations, so under Gson's default naming its keys
	 * are the field names title and content.
	 */
	private class FeedbackContent extends RequestBaseObj {
		String title;
		String content;
	}

	public FeedbackOperator(String title, String content, String token) {
		this.title = title;
		this.token = token;
		this.content = content;
	}

	@Override
	public ResponseBase doRequest() throws RequestFailException {
		String url = FEED_BACK_URL;
		FeedbackContent feedbackContent = new FeedbackContent();
		feedbackContent.title = title;
		feedbackContent.content = content;
		// The body is the string form of feedbackContent, sent with the token.
		InternetUtil.InternetResponse response = InternetUtil.performCall(url,
				feedbackContent.toString(), token, "POST");
		checkError(response);
		Log.d("Feedback", response.getResponseString());
		HttpResponse<ResponseBase> commentResponseHttpResponse = SimpleGson.getSimpleGson()
				.fromJson(response.getResponseString(),
						new TypeToken<HttpResponse<ResponseBase>>() {
						}.getType());
		checkError(commentResponseHttpResponse);
		Log.d("Feedback", commentResponseHttpResponse.getResponse().toString());
		return commentResponseHttpResponse.getResponse();
	}
}
