package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * A paged list ("results" with the "next" page, null on the last one), or a single "result" with
 * a "message".
 */
public class Response<T> extends ResponseBase {
    @SerializedName("result")
    T result;

    @SerializedName("results")
    T resultArray;

    @SerializedName("next")
    String next;

    @SerializedName("message")
    String message;

    public T getResult() {
        return result;
    }

    public T getResultArray() {
        return resultArray;
    }

    public String getNext() {
        return next;
    }

    public String getMessage() {
        return message;
    }
}
