// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the app key, redirect page and
// scope of a Weibo sign-in. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
