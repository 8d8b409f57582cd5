// Stand-in for the Weibo SDK's WeiboShareSDK (com.sina.weibo.sdk.api.share), a share service:
// there is no Weibo app on this machine, so no request can be handed on. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
