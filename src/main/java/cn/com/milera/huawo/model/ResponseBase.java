package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Base of every "response" object; an error reply carries its title and message under "err".
 */
public class ResponseBase extends RequestBaseObj {
    @SerializedName("err")
    Err error;

    public Err getError() {
        return error;
    }
}
