package com.milera.passport.api;

import com.milera.passport.api.entity.LoginResultHelper;
import com.milera.passport.api.entity.RegisterResultHelper;
import com.milera.passport.api.entity.SimpleResult;
import com.milera.passport.api.entity.ThirdLoginResultHelper;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The account service. A null argument is left out of the form. Wrong credentials on login come
 * back as HTTP 401; other failures as result false with msg.
 */
public interface ZcoolPassportApiServiceCompile {

    /**
     * thirdUid and thirdPlatform, when given, bind that third-party account to the one signed in.
     */
    @FormUrlEncoded
    @POST("/login")
    Observable<LoginResultHelper> login(@Field("username") String username, @Field("password") String password,
                                        @Field("thirdUid") String thirdUid, @Field("thirdPlatform") String thirdPlatform);

    /**
     * platform: "2" Weibo, "3" QQ, "6" WeChat. A third-party account not bound yet answers userId 0
     * and third "1".
     */
    @FormUrlEncoded
    @POST("/thirdLogin")
    Observable<ThirdLoginResultHelper> thirdLogin(@Field("uid") String uid, @Field("platform") String platform,
                                                  @Field("openId") String openId, @Field("expiresIn") String expiresIn);

    @FormUrlEncoded
    @POST("/register")
    Observable<RegisterResultHelper> register(@Field("thirdUid") String thirdUid, @Field("phone") String phone,
                                              @Field("oldUserId") int oldUserId, @Field("username") String username,
                                              @Field("password") String password, @Field("smsCode") String smsCode);

    @FormUrlEncoded
    @POST("/sms/send")
    Observable<SimpleResult> sendSMSCode(@Field("phone") String phone);

    /**
     * With an e-mail address and no code, the service mails a reset link instead.
     */
    @FormUrlEncoded
    @POST("/sms/validate")
    Observable<SimpleResult> validateSmsCode(@Field("account") String phoneOrEmail, @Field("smsCode") String smsCode);

    @FormUrlEncoded
    @POST("/password/reset")
    Observable<SimpleResult> resetPassword(@Field("phone") String phone, @Field("password") String password,
                                           @Field("smsCode") String smsCode);
}
