// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share): a
// Weibo share request. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

    public String transaction;
    public WeiboMultiMessage multiMessage;
}
