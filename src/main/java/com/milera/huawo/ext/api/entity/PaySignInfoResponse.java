/*
 * Response wrapper that validates only that paySignInfo is present; its sign and thirdWay contents
 * and message pass unchecked.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class PaySignInfoResponse implements Validator {

    public String message;
    public PaySignInfo paySignInfo;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (paySignInfo == null) {
            throw new ValidateException(-1, "pay sign info is null");
        }
    }

}
