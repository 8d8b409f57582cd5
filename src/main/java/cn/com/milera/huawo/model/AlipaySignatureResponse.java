/*
 * Holds a signing result in two places: a top-level "sign" string and a nested paySignInfo object
 * carrying its own "sign" and an integer "thirdWay".
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class AlipaySignatureResponse extends ResponseBase {

    public static class PaySignInfo {
        @SerializedName("sign")
        public String sign;
        @SerializedName("thirdWay")
        public int thirdWay;
    }

    @SerializedName("sign")
    String signature;

    @SerializedName("paySignInfo")
    public PaySignInfo paySignInfo;
}
