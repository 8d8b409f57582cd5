/*
 * Holds the four app keys of the WeChat, QQ and Weibo SDKs in static fields that init sets
 * together. Each getter returns null until init has run, and IShareHelper reads these values each
 * time it creates an SDK object, so init must come first.
 */
package com.ixtenor.ishare;

/**
 * App keys of the share and sign-in SDKs, set once at start.
 */
public class IShareConfig {

    private static String sWeixinAppKey;
    private static String sQQAppId;
    private static String sWeiboAppKey;
    private static String sWeiboRedirectUrl;

    public static void init(String weixinAppKey, String qqAppId, String weiboAppKey, String weiboRedirectUrl) {
        sWeixinAppKey = weixinAppKey;
        sQQAppId = qqAppId;
        sWeiboAppKey = weiboAppKey;
        sWeiboRedirectUrl = weiboRedirectUrl;
    }

    public static String getWeixinAppKey() {
        return sWeixinAppKey;
    }

    public static String getQQAppId() {
        return sQQAppId;
    }

    public static String getWeiboAppKey() {
        return sWeiboAppKey;
    }

    public static String getWeiboRedirectUrl() {
        return sWeiboRedirectUrl;
    }
}
