/*
 * Wraps a list of CashAccount records with a message.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

import java.util.List;

public class CashAccountResponse implements Validator {
    public List<CashAccount> accounts;
    public String message;
    
    @Override
    public void validateOrThrow() throws ValidateException {
        

    }
}
