/*
 * Lazily created singleton that owns one OkHttpClient. Its interceptor fills in a default
 * User-Agent, which can be changed at any time with setDefaultUserAgent.
 */
package com.ixtenor.acommon.data;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared client. Requests without a User-Agent get the default one.
 */
public class OkHttpManager {

    /**
     * The holder class creates the instance on the first getInstance call, and class loading makes
     * this thread-safe.
     */
    private static class InstanceHolder {
        private static final OkHttpManager INSTANCE = new OkHttpManager();
    }

    public static OkHttpManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * volatile, so a value set on one thread is seen by the interceptor on network threads.
     */
    private volatile String mDefaultUserAgent;

    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // The field is read once into a local, so a concurrent change cannot make it
                    // null between the check and its use.
                    String userAgent = mDefaultUserAgent;
                    if (userAgent != null && request.header("User-Agent") == null) {
                        request = request.newBuilder().header("User-Agent", userAgent).build();
                    }
                    return chain.proceed(request);
                }
            })
            .build();

    private OkHttpManager() {
    }

    public void setDefaultUserAgent(String defaultUserAgent) {
        mDefaultUserAgent = defaultUserAgent;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

}
