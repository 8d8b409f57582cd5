// Stand-in for the Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share): sends share requests
// to the Weibo app and hands its answers back. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    /**
     * False when the request could not be handed to the Weibo app.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /**
     * Hands the Weibo app's answer that came back with the intent to the handler; false when there
     * is none.
     */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
