/*
 * Submits a phone number and SMS code to the verification endpoint and returns the message text of
 * the reply. No token is passed, so it uses the performCall overload without one. doRequest builds
 * a CellVerify body, checks the raw reply, parses it as HttpResponse<Response<Result>> and checks
 * that wrapper.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.Response;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SMSCodeVerifyOperator extends NetworkOperator<String>{

    public static final String VERIFY_URL = "http://api.sketchservice.example/auth/get-certified";
    private String phoneNumber;
    private String code;

    public SMSCodeVerifyOperator(String phoneNumber, String code) {
        this.phoneNumber = phoneNumber;
        this.code = code;
    }

    @Override
    public String doRequest() throws RequestFailException {
        CellVerify cellNumber = new CellVerify();
        cellNumber.cell = this.phoneNumber;
        cellNumber.code = this.code;

        InternetUtil.InternetResponse response = InternetUtil.performCall(VERIFY_URL, cellNumber.toString(), "POST");
        checkError(response);

        Log.d("SMS response", response.getResponseString());

        HttpResponse<Response<Result>> smsResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<Response<Result>>>() {
        }.getType());

        checkError(smsResponse);

        // The caller gets only getMessage() of the inner response; the parsed result fields are
        // not read here.
        return smsResponse.getResponse().getMessage();
    }

    private class CellVerify extends RequestBaseObj {
        String cell;
        String code;
    }

    private class Result extends RequestBaseObj {
        @SerializedName("info")
        String info;

        @SerializedName("status")
        String status;
    }

}
