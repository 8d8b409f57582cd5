/*
 * Wraps a Balance with a message and a limit, and implements Validator so callers can reject a
 * response whose balance is absent or has no usable id.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class BalanceResponse implements Validator {
    public Balance balance;
    public String message;
    public int limit;
    
    @Override
    public void validateOrThrow() throws ValidateException {
        if (balance == null) {
            throw new ValidateException(-1, "balance is null");
        }
        // An id of 0, the int default when none was set, fails here just as negative ids do.
        if (balance.id <= 0) {
            throw new ValidateException(-1, "balance id error");
        }
    }
}
