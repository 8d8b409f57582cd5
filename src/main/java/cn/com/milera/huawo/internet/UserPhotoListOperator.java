/*
 * Lists a user's photos with a GET and returns the decoded Response holding an ArrayList<Photo>.
 * The URL comes from the user id in the constructor. doRequest sends an empty body with the token,
 * checks the raw reply, parses the nested wrapper, checks it and returns the inner response.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.Response;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class UserPhotoListOperator extends NetworkOperator<Response<ArrayList<Photo>>> {
    public static final String PHOTO_URL = "http://api.sketchservice.example/users";
    String token;
    String url;

    public UserPhotoListOperator(int userId, String token) {
        this.token = token;

        // Example: user 5 gives PHOTO_URL + "/5/getPhotos".
        url = PHOTO_URL + "/" + userId + "/getPhotos";
    }

    @Override
    public Response<ArrayList<Photo>> doRequest() throws RequestFailException {
        Log.d("Photos", url);
        InternetUtil.InternetResponse response = InternetUtil.performCall(url, "", token, "GET");
        checkError(response);

        Log.d("Photos", response.getResponseString());
        // The full nested TypeToken lets Gson build Photo objects inside the list rather than
        // generic maps.
        HttpResponse<Response<ArrayList<Photo>>> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<Response<ArrayList<Photo>>>>() {
        }.getType());
        checkError(drawingResponseHttpResponse);
        Log.d("Photo", drawingResponseHttpResponse.getResponse().toString());
        return drawingResponseHttpResponse.getResponse();

    }

}
