/*
 * Fetches one drawing by id with a GET to /drawings/{id} with an empty body, and decodes the reply
 * envelope into a DrawingResponse. The URL is fixed in the constructor. doRequest logs the URL and
 * raw body, checks the raw response before parsing, and checks the envelope before reading its
 * payload.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.DrawingResponse;
import cn.com.milera.huawo.model.HttpResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class DrawingRetrieveOperator extends NetworkOperator<DrawingResponse> {
	public static final String DRAWING_URL = "http://api.sketchapp.example/drawings";
	String token;
	int drawingId;
	String url;

	public DrawingRetrieveOperator(int drawingId, String token) {
		this.token = token;
		this.drawingId = drawingId;
		this.url = DRAWING_URL + "/" + drawingId;
	}

	@Override
	public DrawingResponse doRequest() throws RequestFailException {
		Log.d("Retrieve", url);
		InternetUtil.InternetResponse response = InternetUtil.performCall(url,
				"", token, "GET");
		checkError(response);
		Log.d("Retrieve", response.getResponseString());
		HttpResponse<DrawingResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<DrawingResponse>>() {
				}.getType());
		checkError(drawingResponseHttpResponse);
		// The payload is dereferenced here for logging, so a checked envelope is expected to carry
		// one.
		Log.d("Retrieve", drawingResponseHttpResponse.getResponse().toString());
		return drawingResponseHttpResponse.getResponse();

	}
}
