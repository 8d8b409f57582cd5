/*
 * Generic envelope that pairs a meta block with a typed payload. Callers parse into it with a
 * TypeToken so Gson knows the concrete ResultType, then read the payload through getResponse().
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class HttpResponse<ResultType> extends RequestBaseObj {
    @SerializedName("meta")
    Meta meta;

    /**
     * Stays null when the JSON has no "response" key, so callers reading it depend on the server
     * sending one.
     */
    @SerializedName("response")
    ResultType response;

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public ResultType getResponse() {
        return response;
    }

    public void setResponse(ResultType response) {
        this.response = response;
    }
}
