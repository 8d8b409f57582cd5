/*
 * Response wrapper that validates only that payWayInfo is present, throwing code -1 otherwise;
 * nested fields and message are not inspected.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class PayWayInfoResponse implements Validator {

    public String message;
    public PayWayInfo payWayInfo;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (payWayInfo == null) {
            throw new ValidateException(-1, "pay way info is null");
        }
    }

}
