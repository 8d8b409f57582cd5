// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso), a sign-in service: there
// is no Weibo app on this machine, so a sign-in answers with an exception through the caller's
// listener, and no activity result ever comes back, unless a test's own call to setNextLogin sets
// the Weibo user the next sign-in answers with. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    private static Bundle sNextLogin;

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    /**
     * For tests only: the Weibo user the next sign-in answers with.
     */
    public static synchronized void setNextLogin(String uid, String accessToken, String expiresIn) {
        sNextLogin = new Bundle();
        sNextLogin.putString("uid", uid);
        sNextLogin.putString("access_token", accessToken);
        sNextLogin.putString("expires_in", expiresIn);
    }

    private static synchronized Bundle takeNextLogin() {
        Bundle login = sNextLogin;
        sNextLogin = null;
        return login;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle login = takeNextLogin();
        if (login != null) {
            listener.onComplete(login);
            return;
        }
        listener.onWeiboException(new WeiboException("Weibo is not installed (app key " + mAuthInfo.getAppKey() + ")"));
    }

    /**
     * Hands a Weibo activity result to the pending sign-in. This stand-in starts no Weibo
     * activity, so there is none.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
