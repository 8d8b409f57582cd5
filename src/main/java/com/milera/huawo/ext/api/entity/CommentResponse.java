/*
 * Wraps a single Comment with a message; validation rejects a missing comment or one whose id is
 * zero or negative, both with code -1.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class CommentResponse implements Validator {

    public Comment comment;

    public String message;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (comment == null) {
            throw new ValidateException(-1, "comment is null");
        }
        
        if (comment.id <= 0) {
            throw new ValidateException(-1, "comment id error");
        }
        
    }
}
