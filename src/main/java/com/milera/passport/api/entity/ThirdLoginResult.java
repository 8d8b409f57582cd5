/*
 * Flattens the third-party login reply and also keeps userId and third, which tell whether the
 * account still has to register. A null helper or data leaves userId 0, so such a reply reads like
 * an account that is not bound yet.
 */
package com.milera.passport.api.entity;

public class ThirdLoginResult {
    public boolean result;
    public String msg;
    /**
     * 0 or less, or third "1": the third-party account has no account of the service yet.
     */
    public int userId;
    public String third;
    public String TOKEN;
    public String phoneNum;

    public static ThirdLoginResult create(ThirdLoginResultHelper helper) {
        ThirdLoginResult thirdLoginResult = new ThirdLoginResult();
        if (helper != null) {
            thirdLoginResult.result = helper.result;
            thirdLoginResult.msg = helper.msg;
            if (helper.data != null) {
                thirdLoginResult.userId = helper.data.userId;
                thirdLoginResult.third = helper.data.third;
                thirdLoginResult.TOKEN = helper.data.token;
                thirdLoginResult.phoneNum = helper.data.mobile;
            }
        }
        return thirdLoginResult;
    }
}
