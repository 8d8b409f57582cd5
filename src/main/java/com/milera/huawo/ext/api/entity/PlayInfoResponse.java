/*
 * Response wrapper that rejects a reply whose drawData is null or empty, using TextUtils.isEmpty;
 * message is ignored.
 */
package com.milera.huawo.ext.api.entity;

import android.text.TextUtils;

import com.milera.huawo.ext.api.Validator;

public class PlayInfoResponse implements Validator {

    public String message;
    public String drawData;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (TextUtils.isEmpty(drawData)) {
            throw new ValidateException(-1, "drawData is null");
        }
    }

}
