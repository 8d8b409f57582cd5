/*
 * Holds the WeChat, QQ and Weibo keys and hands them to IShareConfig when init is called. The
 * single instance is created on first getInstance.
 */
package com.milera.huawo.thirdshare;

import com.ixtenor.ishare.IShareConfig;

/**
 * Sets the app keys of the share and sign-in SDKs at start.
 */
public class ThirdShareManager {

    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WEIBO_REDIRECT_URL = "YOUR_WEIBO_REDIRECT_URL";

    public static ThirdShareManager getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The JVM initializes this holder only on first access, and only once, so creation is lazy and
     * needs no lock.
     */
    private static class InstanceHolder {
        private static final ThirdShareManager sInstance = new ThirdShareManager();
    }

    private ThirdShareManager() {
    }

    public void init() {
        IShareConfig.init(WEIXIN_APP_ID, QQ_APP_ID, WEIBO_APP_KEY, WEIBO_REDIRECT_URL);
    }
}
