// Stand-in for the Weibo SDK's WeiboException (com.sina.weibo.sdk.exception): a failed Weibo
// request. Replaces the old Weibo SDK, which needs the Weibo app.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
