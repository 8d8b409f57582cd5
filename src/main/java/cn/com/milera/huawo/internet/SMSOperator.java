/*
 * Asks the server to send an SMS code to a phone number and reports whether the request was
 * accepted; no token is used. The reply is decoded twice. First it becomes
 * HttpResponse<Response<String>>, whose result is itself JSON text. That text is then decoded into
 * Result to read its flag.
 */
package cn.com.milera.huawo.internet;

import android.util.Log;

import cn.com.milera.huawo.model.HttpResponse;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.Response;
import com.milera.huawo.ext.SimpleGson;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

public class SMSOperator extends NetworkOperator<Boolean> {

    public static final String SMS_URL = "http://api.sketchservice.example/auth/get-code";
    private String phoneNumber;

    public SMSOperator(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public Boolean doRequest() throws RequestFailException {
        CellNumber cellNumber = new CellNumber();
        cellNumber.cell = this.phoneNumber;
        InternetUtil.InternetResponse response = InternetUtil.performCall(SMS_URL, cellNumber.toString(), "POST");
        checkError(response);

        Log.d("SMS response", response.getResponseString());

        HttpResponse<Response<String>> smsResponse = SimpleGson.getSimpleGson().fromJson(response.getResponseString(), new TypeToken<HttpResponse<Response<String>>>() {
        }.getType());

        checkError(smsResponse);
        // If getResult() holds JSON text such as {"result":true}, it parses to a Result with
        // result true, and doRequest returns true.
        Result result = SimpleGson.getSimpleGson().fromJson(smsResponse.getResponse().getResult(), Result.class);

        return result.isResult();
    }

    /**
     * Only cell is set, and it is serialized under its field name.
     */
    private class CellNumber extends RequestBaseObj {
        String cell;
    }

    private class Result {
        @SerializedName("result")
        boolean result;

        public boolean isResult() {
            return result;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }
}
