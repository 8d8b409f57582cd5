/*
 * Token sign-in request body; create stores the token as given and sets the same fixed clientId
 * used by SignInInfo.
 */
package com.milera.huawo.ext.api.entity;

public class TokenSignInInfo {

    public String token;
    public String clientId;

    public static TokenSignInInfo create(String token) {
        TokenSignInInfo tokenSignInInfo = new TokenSignInInfo();
        tokenSignInInfo.token = token;
        tokenSignInInfo.clientId = "androidApp";
        return tokenSignInInfo;
    }

}
