/*
 * Flattens the login reply: result and msg come from the helper, and TOKEN and phoneNum from
 * data.token and data.mobile. A null helper or data leaves false and nulls.
 */
package com.milera.passport.api.entity;

public class LoginResult {
    public boolean result;
    public String msg;
    public String TOKEN;
    public String phoneNum;

    public static LoginResult create(LoginResultHelper helper) {
        LoginResult loginResult = new LoginResult();
        if (helper != null) {
            loginResult.result = helper.result;
            loginResult.msg = helper.msg;
            if (helper.data != null) {
                loginResult.TOKEN = helper.data.token;
                loginResult.phoneNum = helper.data.mobile;
            }
        }
        return loginResult;
    }
}
