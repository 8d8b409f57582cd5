/*
 * Generic paged result carrying a total count, next and previous strings and a typed results list.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

import java.util.List;

public class MessageResponse<T> implements Validator {

    public int count;
    public String next;
    public String previous;
    public List<T> results;
    public String message;

    @Override
    public void validateOrThrow() throws ValidateException {

    }
}
