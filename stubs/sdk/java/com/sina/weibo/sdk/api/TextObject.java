// Stand-in for the Weibo SDK's TextObject (com.sina.weibo.sdk.api): the text of a Weibo share.
// Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
