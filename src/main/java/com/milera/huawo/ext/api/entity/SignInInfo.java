/*
 * Sign-in request body; create fills cell and password as given and always sets clientId to the
 * same fixed client string.
 */
package com.milera.huawo.ext.api.entity;

public class SignInInfo {

    public String cell;
    public String password;
    public String clientId;

    public static SignInInfo create(String cell, String password) {
        SignInInfo signInInfo = new SignInInfo();
        signInInfo.cell = cell;
        signInInfo.password = password;
        signInInfo.clientId = "androidApp";
        return signInInfo;
    }

}
