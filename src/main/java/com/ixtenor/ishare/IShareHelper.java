/*
 * Runs WeChat, QQ and Weibo sign-in and sharing for one activity, creating each SDK object lazily
 * with keys from IShareConfig. Every SDK answer is forwarded to one IShareListener. QQ and Weibo
 * sign-in answers arrive through onActivityResult. The Weibo share answer is read from the
 * activity's intent in resume. A WeChat answer is left by the entry activity in a static slot, and
 * resume takes it if its transaction matches the request this helper sent. A request an SDK
 * refuses is answered at once with a made-up failure response. close detaches WeChat and drops the
 * listener, so later answers reach no one.
 */
package com.ixtenor.ishare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboResponse;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Closeable;

/**
 * Shares to and signs in with WeChat, QQ and Weibo for one activity, and hands every answer of
 * those SDKs to one listener. The activity hands on its resume and its activity results.
 */
public class IShareHelper implements Closeable {

    private static final String TAG = "IShareHelper";

    // Weibo answer codes
    private static final int WEIBO_ERR_FAIL = 2;

    /**
     * Each callback reaches the listener only while it is set. close clears the listener, so
     * nothing is called after close.
     */
    public interface IShareListener {

        void onQQComplete(Object o);

        void onQQError(UiError uiError);

        void onQQCancel();

        void onWeixinCallback(BaseResp baseResp);

        void onWeiboAuthComplete(Bundle bundle);

        void onWeiboAuthException(WeiboException e);

        void onWeiboAuthCancel();

        void onWeiboShareCallback(BaseResponse baseResponse);
    }

    /**
     * WeChat answers through its entry activity, which leaves the answer here; the asking activity
     * takes it when it resumes.
     */
    private static BaseResp sWeixinResp;

    private Activity mActivity;
    private IShareListener mListener;
    private IWXAPI mWXApi;
    /**
     * Transaction id of the WeChat request still awaiting an answer. It is null when there is
     * none, so resume then takes nothing.
     */
    private String mWeixinTransaction;
    private Tencent mTencent;
    private SsoHandler mSsoHandler;
    private IWeiboShareAPI mWeiboShareAPI;

    /**
     * One listener shared by QQ login, QQ share and onActivityResult, so every QQ answer takes the
     * same path to mListener.
     */
    private final IUiListener mQQListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (mListener != null) {
                mListener.onQQComplete(o);
            }
        }

        @Override
        public void onError(UiError uiError) {
            CommonLog.d(TAG + " qq error " + uiError.errorCode + " " + uiError.errorMessage);
            if (mListener != null) {
                mListener.onQQError(uiError);
            }
        }

        @Override
        public void onCancel() {
            if (mListener != null) {
                mListener.onQQCancel();
            }
        }
    };

    /**
     * Handed to the Weibo share API in resume. It forwards the parsed answer unchanged.
     */
    private final IWeiboHandler.Response mWeiboResponse = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse baseResponse) {
            if (mListener != null) {
                mListener.onWeiboShareCallback(baseResponse);
            }
        }
    };

    /**
     * The constructor creates no SDK object. Each one is built on first use, after
     * IShareConfig.init has run.
     */
    public IShareHelper(Activity activity, IShareListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Called by the WeChat entry activity with WeChat's answer.
     */
    public static synchronized void onWeixinResp(BaseResp resp) {
        // The slot holds a single answer, so a newer answer overwrites one not yet taken. It is
        // synchronized with takeWeixinResp because the entry activity and the asking activity both
        // touch it.
        sWeixinResp = resp;
    }

    /**
     * Takes and clears the answer only when its transaction equals the one given. An answer meant
     * for another helper's request stays in the slot for that helper. A null transaction, meaning
     * nothing pending, returns null.
     */
    private static synchronized BaseResp takeWeixinResp(String transaction) {
        BaseResp resp = sWeixinResp;
        if (resp == null || transaction == null || !transaction.equals(resp.transaction)) {
            return null;
        }
        sWeixinResp = null;
        return resp;
    }

    /**
     * The Weibo app's answer to a share, and WeChat's, come back when the activity resumes.
     */
    public void resume() {
        // The Weibo app's answer comes back in the activity's intent, so it is only read once a
        // share has created the API.
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(mActivity.getIntent(), mWeiboResponse);
        }
        BaseResp resp = takeWeixinResp(mWeixinTransaction);
        if (resp != null) {
            // Clearing the pending id makes the answer reach the listener once. Later resumes find
            // no match.
            mWeixinTransaction = null;
            if (mListener != null) {
                mListener.onWeixinCallback(resp);
            }
        }
    }

    /**
     * Every result is offered to both the Weibo SSO handler, if any, and the QQ SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQListener);
    }

    public void requestWeixinAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = TAG;
        // The failure answer is a SendAuth.Resp, matching the request, for the case where WeChat
        // does not take the request.
        sendWeixinReq(req, new SendAuth.Resp());
    }

    public void shareToWeixin(String webUrl, String title, String desc, byte[] thumb, boolean timeline) {
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(webUrl));
        message.title = title;
        message.description = desc;
        message.thumbData = thumb;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // timeline picks the WeChat timeline scene; false sends to a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendWeixinReq(req, new SendMessageToWX.Resp());
    }

    /**
     * A request WeChat does not take (e.g. WeChat missing) is answered at once with failResp.
     */
    private void sendWeixinReq(BaseReq req, BaseResp failResp) {
        // The API is created and registered with the app key only on the first request. close
        // nulls it, so the next request registers again.
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), IShareConfig.getWeixinAppKey());
            mWXApi.registerApp(IShareConfig.getWeixinAppKey());
        }
        // The current time in milliseconds becomes the id that resume later matches against the
        // stored answer.
        req.transaction = String.valueOf(System.currentTimeMillis());
        mWeixinTransaction = req.transaction;
        // On refusal, clearing the pending id keeps resume from taking a stale answer. The fail
        // answer carries the same transaction and reaches the listener synchronously, inside this
        // call.
        if (!mWXApi.sendReq(req)) {
            CommonLog.d(TAG + " weixin request not sent");
            mWeixinTransaction = null;
            failResp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
            failResp.transaction = req.transaction;
            if (mListener != null) {
                mListener.onWeixinCallback(failResp);
            }
        }
    }

    private Tencent getTencent() {
        if (mTencent == null) {
            // Created once and reused for QQ login and QQ share.
            mTencent = Tencent.createInstance(IShareConfig.getQQAppId(), mActivity.getApplicationContext());
        }
        return mTencent;
    }

    public void requestQQAuth() {
        getTencent().login(mActivity, "all", mQQListener);
    }

    public void shareToQQ(String webUrl, String title, String desc, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, desc);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webUrl);
        // A null or empty image URL leaves the image key out of the bundle entirely.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        }
        getTencent().shareToQQ(mActivity, params, mQQListener);
    }

    public void requestWeiboAuth() {
        AuthInfo authInfo = new AuthInfo(mActivity, IShareConfig.getWeiboAppKey(), IShareConfig.getWeiboRedirectUrl(), "all");
        // Each sign-in makes a new handler. onActivityResult forwards only to the latest one.
        mSsoHandler = new SsoHandler(mActivity, authInfo);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                if (mListener != null) {
                    mListener.onWeiboAuthComplete(values);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                CommonLog.d(TAG + " weibo auth " + e.getMessage());
                if (mListener != null) {
                    mListener.onWeiboAuthException(e);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.onWeiboAuthCancel();
                }
            }
        });
    }

    public void shareToWeibo(String text, byte[] thumb) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = new TextObject();
        message.textObject.text = text;
        // Without a thumb, the message carries text alone.
        if (thumb != null) {
            message.imageObject = new ImageObject();
            message.imageObject.imageData = thumb;
        }

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // Created on the first share and kept, so resume can read answers afterwards.
        if (mWeiboShareAPI == null) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, IShareConfig.getWeiboAppKey());
        }
        // When the request is not sent, a made-up response with the fail code and no transaction
        // goes to the listener at once.
        if (!mWeiboShareAPI.sendRequest(mActivity, request)) {
            CommonLog.d(TAG + " weibo request not sent");
            SendMessageToWeiboResponse response = new SendMessageToWeiboResponse();
            response.errCode = WEIBO_ERR_FAIL;
            if (mListener != null) {
                mListener.onWeiboShareCallback(response);
            }
        }
    }

    @Override
    public void close() {
        // Detaching and nulling the WeChat API, the SSO handler and the listener stops later SDK
        // callbacks from reaching the caller.
        if (mWXApi != null) {
            mWXApi.detach();
            mWXApi = null;
        }
        mSsoHandler = null;
        mListener = null;
    }
}
