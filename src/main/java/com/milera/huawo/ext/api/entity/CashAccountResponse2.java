/*
 * Wraps a single CashAccount under the field accounts and validates it before use.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class CashAccountResponse2 implements Validator {
    public CashAccount accounts;
    public String message;
    
    @Override
    public void validateOrThrow() throws ValidateException {
        // Null is rejected first so the id check below cannot dereference null; both failures use
        // code -1.
        if (accounts == null) {
            throw new ValidateException(-1, "accounts is null");
        }
        if (accounts.id <= 0) {
            throw new ValidateException(-1, "accounts id is invalid");
        }
    }
}
