// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), a sign-in and share service: there is no
// QQ app on this machine, so sign-in and share requests answer with an error through the caller's
// listener, and no activity result ever comes back, unless a test's own call to setNextLogin sets
// the QQ user the next sign-in answers with, or its call to setNextShareSent makes the next share
// answer as sent. It keeps the last share it took for a test to read. Replaces the QQ SDK.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final int ERROR_NO_CLIENT = -6;

    private static JSONObject sNextLogin;
    private static boolean sNextShareSent;
    private static Bundle sLastShare;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * For tests only: the QQ user the next sign-in answers with.
     */
    public static synchronized void setNextLogin(String openId, String accessToken, String expiresIn) {
        try {
            sNextLogin = new JSONObject().put("openid", openId).put("access_token", accessToken).put("expires_in", expiresIn);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static synchronized JSONObject takeNextLogin() {
        JSONObject login = sNextLogin;
        sNextLogin = null;
        return login;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject login = takeNextLogin();
        if (login != null) {
            listener.onComplete(login);
            return 0;
        }
        listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed"));
        return ERROR_NO_CLIENT;
    }

    /**
     * For tests only: the next share answers as the QQ app does once the user sent it.
     */
    public static synchronized void setNextShareSent() {
        sNextShareSent = true;
    }

    /**
     * For tests only: the parameters of the last share, or null.
     */
    public static synchronized Bundle lastShare() {
        return sLastShare;
    }

    /**
     * Keeps the share; true when it is to answer as sent.
     */
    private static synchronized boolean takeShare(Bundle params) {
        sLastShare = params;
        boolean sent = sNextShareSent;
        sNextShareSent = false;
        return sent;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (takeShare(params)) {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        listener.onError(new UiError(ERROR_NO_CLIENT, "QQ is not installed"));
    }

    /**
     * Hands a QQ activity result to the listener; false when the result is not QQ's. This
     * stand-in starts no QQ activity, so none is.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
