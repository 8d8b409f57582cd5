/*
 * The register reply as parsed; data has the login reply's shape.
 */
package com.milera.passport.api.entity;

public class RegisterResultHelper {
    public boolean result;
    public String msg;
    public LoginResultHelper.Data data;
}
