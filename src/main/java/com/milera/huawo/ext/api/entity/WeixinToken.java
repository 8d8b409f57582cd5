/*
 * Token reply validated only by errcode: a nonzero code throws with that code and errmsg, while
 * zero passes even if access_token is null.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class WeixinToken implements Validator {

    public String access_token;
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;

    public int errcode;
    public String errmsg;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (errcode != 0) {
            throw new ValidateException(errcode, errmsg);
        }
    }

}
