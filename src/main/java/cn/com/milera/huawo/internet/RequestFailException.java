/*
 * Carries the response of a failed request and can turn its body into an Err for display. The
 * no-argument constructor records a response built from 500 and the text unknown.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.Err;
import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.ResponseBase;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.reflect.TypeToken;

public class RequestFailException extends Exception {
    InternetUtil.InternetResponse response;

    public RequestFailException() {
        super("unknown");
        this.response = new InternetUtil.InternetResponse(500, "unknown");
    }

    public RequestFailException(InternetUtil.InternetResponse response) {
        super(response.getResponseString());
        this.response = response;
    }

    public InternetUtil.InternetResponse getResponse() {
        return response;
    }

    public void setResponse(InternetUtil.InternetResponse response) {
        this.response = response;
    }

    /**
     * Parses the stored body as HttpResponse<ResponseBase> and returns its error. If any step
     * throws, for example on a non-JSON body, it returns a new Err whose message is the raw body.
     * It returns null when no response is set.
     */
    public Err getError() {
        if (response == null)
            return null;
        else {
            Log.d("ErrorResponse", String.valueOf(response.getResponseString()));
            try {
                HttpResponse<ResponseBase> res = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<ResponseBase>>() {
                }.getType());

                return res.getResponse().getError();
            } catch (Exception e) {
                Err err = new Err();
                err.setMessage(response.getResponseString());
                return err;
            }
        }
    }
}
