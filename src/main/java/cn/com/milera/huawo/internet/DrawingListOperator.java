/*
 * Loads a page of drawings or photos with a GET, logs the URL and raw body, then decodes the
 * HttpResponse envelope into a DrawingListResponse. The URL comes either from offset, limit and
 * rank, or from a caller-supplied URL passed through fixUrl. Static helpers build absolute
 * per-user listing URLs on the same host.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.model.HttpResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class DrawingListOperator extends NetworkOperator<DrawingListResponse> {
	public static final String SELECTED_DRAWINGS_URL_V2 = "http://api.sketchapp.example/index/digest?offset=0&limit=10&order=time";
	public static final String GET_RANDOM_PHOTOS_URL = "http://api.sketchapp.example/index"
			+ "/getphotos?offset=0&limit=9&order=follow&random=1";
	public static final String FOLLOWED_DRAWINGS_URL_BY_TIME = "http://api.sketchapp.example/index"
			+ "/recommend?offset=0&limit=10&order=time";
	public static final String NEWEST_DRAWINGS_URL = "http://api.sketchapp.example/index/getdrawings?offset=0&limit=10&order=time";
	public static final String DRAWING_URL = "http://api.sketchapp.example/index/getdrawings";
	@Deprecated
	public static final String SELECTED_DRAWINGS_URL = "http://api.sketchapp.example/index/getdrawings?offset=0&limit=10&order=rank";	
	int offset, limit;
	String rank;
	String token;
	String url;
	
	
	/**
	 * Builds the user's photo page URL with String.format: userId 7, offset 0 and limit 10 give
	 * /users/7/photos?offset=0&limit=10 under the API host.
	 */
	public static String getInitialUrlUserPhoto(int userId, int offset, int limit) {
		return "http://api.sketchapp.example" + String.format("/users/%d/photos?offset=%d&limit=%d", userId, offset, limit);
	}
	
	/**
	 * Unlike the other helpers, this one takes no paging parameters.
	 */
	public static String getUserToOrderPhotos(int userId) {
		return "http://api.sketchapp.example" + String.format("/users/%d/getPhotos", userId);
	}
	
	public static String getInitialUrlUserDrawing(int userId, int offset, int limit) {
		return "http://api.sketchapp.example" + String.format("/users/%d/drawings?offset=%d&limit=%d", userId, offset, limit);
	}
	
	public static String getInitialUrlUserLikes(int userId, int offset, int limit) {
		return "http://api.sketchapp.example" + String.format("/users/%d/likes?offset=%d&limit=%d", userId, offset, limit);
	}
	
	public DrawingListOperator(int offset, int limit, String rank, String token) {
		super();
		this.offset = offset;
		this.limit = limit;
		this.rank = rank;
		this.token = token;
		// A null rank leaves out the order parameter. Offset 20, limit 10 and rank "time" give
		// getdrawings?offset=20&limit=10&order=time.
		String orderString = "";
		if (rank != null)
			orderString = "&order=" + rank;
		url = DRAWING_URL + "?offset=" + offset + "&limit=" + limit + orderString;
	}

	public DrawingListOperator(String url, String token) {
		this.token = token;
		this.url = url;
		this.url = fixUrl("http://api.sketchapp.example", url);
	}
	
	@Override
	public DrawingListResponse doRequest() throws RequestFailException {
		Log.d("DrawingURL", url);
		InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token,
				"GET");
		checkError(response);
		Log.d("Drawing", response.getResponseString());
		// An anonymous TypeToken subclass keeps the generic type
		// HttpResponse<DrawingListResponse>, which type erasure would otherwise lose, so Gson can
		// build the nested payload.
		HttpResponse<DrawingListResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(
				response.getResponseString(),
				new TypeToken<HttpResponse<DrawingListResponse>>() {
				}.getType());
		checkError(drawingResponseHttpResponse);
		// getNext can be null, so it is logged only when present.
		if(drawingResponseHttpResponse.getResponse().getNext()!=null) {
			Log.d("DrawingNext", drawingResponseHttpResponse.getResponse().getNext());
		}
		Log.d("DrawingResponse", drawingResponseHttpResponse.getResponse().toString());
		return drawingResponseHttpResponse.getResponse();
	}
}
