/*
 * Carries one order signature as a request object. Through RequestBaseObj, its toString()
 * serializes it to JSON under the key "sign".
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class AlipayOrderSignature extends RequestBaseObj {
    @SerializedName("sign")
    String sign;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public AlipayOrderSignature(String sign) {
        this.sign = sign;
    }
}
