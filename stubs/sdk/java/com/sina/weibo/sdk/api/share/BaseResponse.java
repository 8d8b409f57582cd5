// Stand-in for the Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share): the answer to a Weibo
// request, errCode 0 ok, 1 cancelled, 2 failed. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {

    public int errCode;
}
