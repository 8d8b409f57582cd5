/*
 * Response wrapper accepting a reply only when user exists with a positive id; both failures throw
 * code -1, and message is ignored.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class UserResponse implements Validator {

    public String message;
    public User user;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (user == null) {
            throw new ValidateException(-1, "user is null");
        }
        if (user.id <= 0) {
            throw new ValidateException(-1, "user id error");
        }
    }

}
