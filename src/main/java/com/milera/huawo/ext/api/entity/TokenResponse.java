/*
 * Sign-in response checked in order: a non-empty token, then a user, then a positive user id; the
 * err field is never examined.
 */
package com.milera.huawo.ext.api.entity;

import android.text.TextUtils;

import com.milera.huawo.ext.api.Validator;

public class TokenResponse implements Validator {

    public String token;
    public User user;

    public String err;

    @Override
    public void validateOrThrow() throws ValidateException {
        // TextUtils.isEmpty treats null and zero length alike, so both fail here.
        if (TextUtils.isEmpty(token)) {
            throw new ValidateException(-1, "token is empty");
        }
        if (user == null) {
            throw new ValidateException(-1, "user is null");
        }
        if (user.id <= 0) {
            throw new ValidateException(-1, "user id error");
        }
    }

}
