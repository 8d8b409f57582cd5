// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share), a share service:
// there is no Weibo app on this machine, so no request can be handed on, unless a test's own call
// to setNextShareSent makes the next request count as sent; its answer, with the OK code, comes
// back when the asking activity hands on the Weibo answer. It keeps the last request it took for a
// test to read. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

    private static final int ERR_OK = 0;

    private static boolean sNextShareSent;
    private static SendMultiMessageToWeiboRequest sLastShare;
    private static SendMessageToWeiboResponse sAnswer;

    /**
     * For tests only: the next share request is taken, and answered as sent.
     */
    public static synchronized void setNextShareSent() {
        sNextShareSent = true;
    }

    /**
     * For tests only: the last share request, or null.
     */
    public static synchronized SendMultiMessageToWeiboRequest lastShare() {
        return sLastShare;
    }

    private static synchronized boolean send(SendMultiMessageToWeiboRequest request) {
        sLastShare = request;
        if (!sNextShareSent) {
            return false;
        }
        sNextShareSent = false;
        sAnswer = new SendMessageToWeiboResponse();
        sAnswer.errCode = ERR_OK;
        return true;
    }

    private static synchronized SendMessageToWeiboResponse takeAnswer() {
        SendMessageToWeiboResponse answer = sAnswer;
        sAnswer = null;
        return answer;
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return send(request);
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                SendMessageToWeiboResponse answer = takeAnswer();
                if (answer == null) {
                    return false;
                }
                handler.onResponse(answer);
                return true;
            }
        };
    }
}
