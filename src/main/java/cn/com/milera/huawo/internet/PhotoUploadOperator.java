/*
 * Uploads an image file through InternetUtil.postImage and returns the server's PhotoResponse for
 * it. The caller passes the file name and auth token. doRequest checks the raw reply, parses its
 * JSON into an HttpResponse wrapper, checks that wrapper and returns the inner response.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.PhotoResponse;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class PhotoUploadOperator extends NetworkOperator<PhotoResponse> {
    public static final String PHOTO_URL = "http://api.sketchservice.example/photos/upload";
    String fileName;
    String token;

    public PhotoUploadOperator(String fileName, String token) {
        this.fileName = fileName;
        this.token = token;
    }

    @Override
    public PhotoResponse doRequest() throws RequestFailException {
        Log.d("UploadUrl", PHOTO_URL);
        // fileName is passed to postImage as it is; no body string is built here, unlike the
        // operators that use performCall.
        InternetUtil.InternetResponse response = InternetUtil.postImage(PHOTO_URL, fileName, token);
        checkError(response);

        Log.d("UploadDrawing", response.getResponseString());
        HttpResponse<PhotoResponse> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<PhotoResponse>>() {
        }.getType());
        checkError(drawingResponseHttpResponse);
        Log.d("UploadDrawing", drawingResponseHttpResponse.getResponse().toString());

        return drawingResponseHttpResponse.getResponse();
    }

}
