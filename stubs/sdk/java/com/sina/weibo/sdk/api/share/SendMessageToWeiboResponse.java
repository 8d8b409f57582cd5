// Stand-in for the Weibo SDK's SendMessageToWeiboResponse (com.sina.weibo.sdk.api.share): the
// answer to a Weibo share. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

public class SendMessageToWeiboResponse extends BaseResponse {
}
