// Stand-in for the Weibo SDK's IWeiboShareAPI (com.sina.weibo.sdk.api.share): sends share requests
// to the Weibo app. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {

    /**
     * False when the request could not be handed to the Weibo app.
     */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
