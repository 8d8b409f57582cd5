/*
 * The status code and request id of a response; neither field has an accessor.
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class Meta {
    @SerializedName("code")
    int code;

    @SerializedName("requestId")
    String requestId;
}
