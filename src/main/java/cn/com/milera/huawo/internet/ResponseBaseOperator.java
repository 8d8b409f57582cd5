/*
 * Base class for requests whose reply is only a ResponseBase: a subclass supplies getUrl and may
 * override getMethod, and doRequest does the rest. doRequest first stores getUrl() in url.
 * performCall then sends an empty body with the token and method. The raw reply is checked, and
 * the JSON wrapper is parsed, checked and unwrapped.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.DrawingListResponse;
import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.ResponseBase;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public abstract class ResponseBaseOperator extends NetworkOperator<ResponseBase> {
    protected String url;
    String token;

    public ResponseBaseOperator(String token) {
        this.token = token;
    }

    protected InternetUtil.InternetResponse performCall() throws RequestFailException {
        // Reads url, so doRequest must set it first; called before doRequest, this passes a null
        // url.
        return InternetUtil.performCall(url, "", token, getMethod());
    }

    protected String getMethod() {
        return "POST";
    }

    @Override
    public ResponseBase doRequest() throws RequestFailException {
        url = getUrl();
        Log.d("ResponseBase", url);
        InternetUtil.InternetResponse response = performCall();
        checkError(response);

        Log.d("ResponseBase", response.getResponseString());
        HttpResponse<ResponseBase> drawingResponseHttpResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<DrawingListResponse>>() {
        }.getType());
        checkError(drawingResponseHttpResponse);
        Log.d("ResponseBase", drawingResponseHttpResponse.getResponse().toString());
        return drawingResponseHttpResponse.getResponse();
    }

    protected abstract String getUrl();
}
