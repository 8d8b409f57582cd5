/*
 * Uploads a drawing image for a photo together with a comment, optionally tied to an order,
 * through InternetUtil.postImageWithJSON, and decodes the reply as a DrawingResponse. Both
 * constructors share initialize. The second also records the order id, while the first sets -1 to
 * mean no order.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.DrawingResponse;
import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class DrawingUploadOperator extends NetworkOperator<DrawingResponse> {
	public static final String DRAWING_URL = "http://api.sketchapp.example/photos";
	public static final String DRAWING_UPLOAD_SUFFIX = "/drawings/uploadAndComment";
	String fileName;
	int photoId;
	String token;
	String comment;
	String url;
	int orderId;
	
	/**
	 * Metadata sent alongside the image. Its fields are Integer, so orderId and orderType can stay
	 * null when there is no order.
	 */
	private class WithOrder extends RequestBaseObj {
		String content;
		Integer orderId;
		Integer orderType;
	}

	public DrawingUploadOperator(int photoId, String fileName, String token, String comment) {
		initialize(photoId, fileName, token, comment);
		orderId = -1;
	}

	public DrawingUploadOperator(int photoId, int orderId, String fileName, String token, String comment) {
		initialize(photoId, fileName, token, comment);
		this.orderId = orderId;
	}
	
	private void initialize(int photoId, String fileName, String token, String comment) {
		this.fileName = fileName;
		this.token = token;
		this.photoId = photoId;
		this.comment = comment;
		// photoId 42 gives /photos/42/drawings/uploadAndComment under the API host.
		url = DRAWING_URL + "/" + photoId + DRAWING_UPLOAD_SUFFIX;
	}
	
	@Override
	public DrawingResponse doRequest() throws RequestFailException {
		Log.d("UploadUrl", url);
		WithOrder withOrder = new WithOrder();
		// -1 marks no order, so passing -1 to the order constructor also uploads without the order
		// fields.
		if (orderId != -1) {
			withOrder.orderId = orderId;
			withOrder.orderType = 1;
		}
		withOrder.content = comment;
		InternetUtil.InternetResponse response = InternetUtil.postImageWithJSON(url,
				fileName, withOrder.toString(), token);
		checkError(response);
		Log.d("UploadDrawing", response.getResponseString());
		HttpResponse<DrawingResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<DrawingResponse>>() {
				}.getType());
		checkError(drawingResponseHttpResponse);
		Log.d("UploadDrawing", drawingResponseHttpResponse.getResponse().toString());
		return drawingResponseHttpResponse.getResponse();
	}
}
