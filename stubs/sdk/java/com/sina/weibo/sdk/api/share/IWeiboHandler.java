// Stand-in for the Weibo SDK's IWeiboHandler (com.sina.weibo.sdk.api.share): takes the Weibo
// app's answers. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
