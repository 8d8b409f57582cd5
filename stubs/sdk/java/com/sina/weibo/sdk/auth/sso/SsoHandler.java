// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), a sign-in service: there
// is no Weibo app on this machine, so a sign-in answers with an exception through the caller's
// listener, and no activity result ever comes back. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        listener.onWeiboException(new WeiboException("Weibo is not installed (app key " + mAuthInfo.getAppKey() + ")"));
    }

    /**
     * Hands a Weibo activity result to the pending sign-in. This stand-in starts no Weibo
     * activity, so there is none.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
