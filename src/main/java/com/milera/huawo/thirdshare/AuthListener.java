/*
 * Turns the share helper's sign-in callbacks into per-platform outcomes for a subclass: success
 * with credentials, cancel, or fail. QQ and Weibo count as a success only when both an id and an
 * access token are non-empty; otherwise they count as a failure. WeChat is mapped from its error
 * code, and only SendAuth responses are handled.
 */
package com.milera.huawo.thirdshare;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.ishare.IShareHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Maps the raw QQ, WeChat and Weibo sign-in callbacks onto three outcomes per platform: success
 * with the platform's credentials, cancel or fail.
 */
public abstract class AuthListener implements IShareHelper.IShareListener {

    private static final String TAG = "AuthListener";

    public abstract void onWeixinAuthFail(boolean denied);

    public abstract void onWeixinAuthCancel();

    public abstract void onWeixinAuthSuccess(String code);

    public abstract void onQQAuthCancel();

    public abstract void onQQAuthFail();

    public abstract void onQQAuthSuccess(String openId, String expiresIn, String accessToken);

    public abstract void onWeiboAuthCancel();

    public abstract void onWeiboAuthFail();

    public abstract void onWeiboAuthSuccess(String uid, String expiresIn, String accessToken);

    @Override
    public void onQQComplete(Object o) {
        // A result that is not a JSONObject, or that lacks openid or access_token, ends in
        // onQQAuthFail. optString returns an empty string for a missing key, and TextUtils.isEmpty
        // catches that.
        if (o instanceof JSONObject) {
            JSONObject object = (JSONObject) o;
            String openId = object.optString("openid");
            String accessToken = object.optString("access_token");
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                // expires_in is passed on even when it is empty; only the id and the token are
                // required.
                onQQAuthSuccess(openId, object.optString("expires_in"), accessToken);
                return;
            }
        }
        onQQAuthFail();
    }

    @Override
    public void onQQError(UiError uiError) {
        onQQAuthFail();
    }

    @Override
    public void onQQCancel() {
        onQQAuthCancel();
    }

    @Override
    public void onWeixinCallback(BaseResp baseResp) {
        // Any other BaseResp type produces no callback at all, so the subclass hears nothing about
        // it.
        if (baseResp instanceof SendAuth.Resp) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    onWeixinAuthSuccess(((SendAuth.Resp) baseResp).code);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    onWeixinAuthCancel();
                    break;
                // ERR_AUTH_DENIED reports onWeixinAuthFail(true); every code other than OK, user
                // cancel and denied reports false.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    onWeixinAuthFail(true);
                    break;
                default:
                    onWeixinAuthFail(false);
                    break;
            }
        }
    }

    @Override
    public void onWeiboAuthComplete(Bundle bundle) {
        // A null bundle gives a null uid and token, which the isEmpty check turns into a failure.
        // The bundle is therefore dereferenced only in the success branch, where it is known to be
        // non-null.
        String uid = bundle != null ? bundle.getString("uid") : null;
        String accessToken = bundle != null ? bundle.getString("access_token") : null;
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
            onWeiboAuthFail();
        } else {
            onWeiboAuthSuccess(uid, bundle.getString("expires_in"), accessToken);
        }
    }

    @Override
    public void onWeiboAuthException(WeiboException e) {
        onWeiboAuthFail();
    }

    /**
     * This listener is meant only for sign-in, so share callbacks are logged as errors.
     */
    @Override
    public void onWeiboShareCallback(BaseResponse baseResponse) {
        CommonLog.e(TAG + " unexpected call onWeiboShareCallback");
    }
}
