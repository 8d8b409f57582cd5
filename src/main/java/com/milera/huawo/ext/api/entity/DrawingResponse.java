/*
 * Wraps one Drawing with a message and checks that a drawing is present with a positive id,
 * throwing with code -1 otherwise.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class DrawingResponse implements Validator {

    public Drawing drawing;
    public String message;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (drawing == null) {
            throw new ValidateException(-1, "drawing is null");
        }
        if (drawing.id <= 0) {
            throw new ValidateException(-1, "drawing id error");
        }
    }
}
