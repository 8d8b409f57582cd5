/*
 * Fetches one photo by id with a GET and returns the decoded PhotoResponse. The URL is fixed in
 * the constructor, so later changes to drawingId do not change it. doRequest sends an empty body
 * with the token, checks the raw reply, parses the JSON wrapper, checks that wrapper and unwraps
 * it.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.PhotoResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class PhotoRetriveOperator extends NetworkOperator<PhotoResponse> {
    public static final String PHOTO_URL = "http://api.sketchservice.example/photos";
    int drawingId;
    String url;
    String token;

    public PhotoRetriveOperator(int drawingId, String token) {
        this.token = token;
        this.drawingId = drawingId;

        // Example: id 42 gives PHOTO_URL + "/42".
        url = PHOTO_URL + "/" + drawingId;
    }

    @Override
    public PhotoResponse doRequest() throws RequestFailException {
        Log.d("Retrieve", url);
        InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token, "GET");
        checkError(response);

        Log.d("Retrieve", response.getResponseString());
        HttpResponse<PhotoResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<PhotoResponse>>() {
        }.getType());
        checkError(drawingResponseHttpResponse);
        Log.d("Retrieve", drawingResponseHttpResponse.getResponse().toString());
        return drawingResponseHttpResponse.getResponse();
    }

}
