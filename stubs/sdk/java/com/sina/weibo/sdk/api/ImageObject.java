// Stand-in for the Weibo SDK's ImageObject (com.sina.weibo.sdk.api): the image of a Weibo share, as
// encoded bytes. Replaces the old Weibo SDK.
package com.sina.weibo.sdk.api;

public class ImageObject {

    public byte[] imageData;
}
