/*
 * Builds, once per process, the Retrofit services for the program's API and for the account
 * service. Two Retrofit instances are created that share the OkHttp client from OkHttpManager, the
 * RxJava call adapter and the Gson converter, and differ only in base URL. Callers fetch the ready
 * services through getInstance.
 */
package com.milera.huawo.ext.api;

import com.ixtenor.acommon.data.OkHttpManager;
import com.milera.huawo.ext.SimpleGson;
import com.milera.passport.api.ZcoolPassportApiServiceCompile;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit services of the program's API and of the account service. Paths are absolute or
 * relative to the host root, so each base URL is a host alone.
 */
public class ApiServiceManager {

    private static final String API_BASE_URL = "http://api.hw.milera.com.cn/";
    private static final String PASSPORT_BASE_URL = "http://passport.example/";

    /**
     * Class initialisation runs once, on the first getInstance call, so every caller gets the same
     * instance.
     */
    private static class InstanceHolder {
        private static final ApiServiceManager INSTANCE = new ApiServiceManager();
    }

    public static ApiServiceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final DefaultApiService mDefaultApiService;
    private final ThirdApiService mThirdApiService;
    private final ZcoolPassportApiServiceCompile mZcoolPassportApiServiceCompile;

    private ApiServiceManager() {
        // One Retrofit serves both API interfaces because they share a base URL.
        Retrofit api = createRetrofit(API_BASE_URL);
        mDefaultApiService = api.create(DefaultApiService.class);
        mThirdApiService = api.create(ThirdApiService.class);
        mZcoolPassportApiServiceCompile = createRetrofit(PASSPORT_BASE_URL).create(ZcoolPassportApiServiceCompile.class);
    }

    /**
     * Each service built from this returns RxJava-adapted calls and parses bodies with the
     * program's Gson.
     */
    private static Retrofit createRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(OkHttpManager.getInstance().getOkHttpClient())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(SimpleGson.getSimpleGson()))
                .build();
    }

    public DefaultApiService getDefaultApiService() {
        return mDefaultApiService;
    }

    public ThirdApiService getThirdApiService() {
        return mThirdApiService;
    }

    public ZcoolPassportApiServiceCompile getZcoolPassportApiServiceCompile() {
        return mZcoolPassportApiServiceCompile;
    }

}
