/*
 * Calls WeChat's OAuth access-token endpoint; the absolute @GET URL overrides the Retrofit base
 * URL, and the reply is not wrapped in ApiResponse, so no meta check runs.
 */
package com.milera.huawo.ext.api;

import com.milera.huawo.ext.api.entity.WeixinToken;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface ThirdApiService {

    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    Observable<WeixinToken> getWeixinAccessToken(@Query("appid") String appid, @Query("secret") String secret,
                                                 @Query("code") String code);
}
