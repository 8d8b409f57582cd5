/*
 * Wraps each backend reply as meta plus a typed payload; validateOrThrow rejects a missing meta
 * with code -1, or any meta code other than 200, then lets a Validator payload check itself.
 */
package com.milera.huawo.ext.api;

public class ApiResponse<Response> implements Validator {
  public static class Meta {
    public int code;
    public String requestId;
  }

  public Meta meta;
  public Response response;

  @Override
  public void validateOrThrow() throws ValidateException {
    if (meta == null) {
      throw new ValidateException(-1, "meta is null");
    }
    if (meta.code != 200) {
      throw new ValidateException(meta.code, "meta code fail");
    }
    if (response instanceof Validator) {
      ((Validator) response).validateOrThrow();
    }
  }
}
