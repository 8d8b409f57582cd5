/*
 * Response wrapper accepting a reply only when photo exists and has a positive id; either failure
 * throws code -1.
 */
package com.milera.huawo.ext.api.entity;

import com.milera.huawo.ext.api.Validator;

public class PhotoResponse implements Validator {

    public String message;
    public Photo photo;

    @Override
    public void validateOrThrow() throws ValidateException {
        if (photo == null) {
            throw new ValidateException(-1, "photo is null");
        }
        if (photo.id <= 0) {
            throw new ValidateException(-1, "photo id error");
        }
    }

}
