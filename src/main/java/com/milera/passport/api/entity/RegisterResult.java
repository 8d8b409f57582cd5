/*
 * Flattens the register reply: result and msg come straight from the helper, and TOKEN and
 * phoneNum from data.token and data.mobile. A null helper or data leaves false and nulls.
 */
package com.milera.passport.api.entity;

public class RegisterResult {
    public boolean result;
    public String msg;
    public String TOKEN;
    public String phoneNum;

    public static RegisterResult create(RegisterResultHelper helper) {
        RegisterResult registerResult = new RegisterResult();
        if (helper != null) {
            registerResult.result = helper.result;
            registerResult.msg = helper.msg;
            if (helper.data != null) {
                registerResult.TOKEN = helper.data.token;
                registerResult.phoneNum = helper.data.mobile;
            }
        }
        return registerResult;
    }
}
