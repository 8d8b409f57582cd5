/*
 * Lets a response check itself, throwing ValidateException with a numeric code, such as the meta
 * code or -1 set by ApiResponse.
 */
package com.milera.huawo.ext.api;

public interface Validator {

  void validateOrThrow() throws ValidateException;

  class ValidateException extends Exception {

    private int mCode;

    public ValidateException(int code, String message) {
      super(message);
      mCode = code;
    }

    public int getCode() {
      return mCode;
    }
  }
}
