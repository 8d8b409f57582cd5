// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): the text and image of a
// Weibo share. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
}
