/*
 * Wraps one IShareHelper made for the activity and forwards each call to it. The listener given at
 * construction receives the sign-in results. The activity passes on its resume and
 * onActivityResult through the two forwarding methods, and calls close when it is destroyed.
 */
package com.milera.huawo.thirdshare;

import android.app.Activity;
import android.content.Intent;

import com.ixtenor.ishare.IShareHelper;

import java.io.Closeable;

/**
 * Share and third-party sign-in of one activity. The activity hands on its resume and activity
 * results, and closes it when destroyed.
 */
public class ThirdShareHelper implements Closeable {

    /**
     * An activity whose fragments share through its helper.
     */
    public interface ThirdSharable {
        ThirdShareHelper getThirdShareHelper();
    }

    private final IShareHelper mShareHelper;

    public ThirdShareHelper(Activity activity) {
        this(activity, null);
    }

    public ThirdShareHelper(Activity activity, IShareHelper.IShareListener listener) {
        mShareHelper = new IShareHelper(activity, listener);
    }

    /**
     * The wrapped helper learns of the activity's resume only through this method.
     */
    public void resume() {
        mShareHelper.resume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mShareHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void requestWeixinAuth() {
        mShareHelper.requestWeixinAuth();
    }

    public void requestWeiboAuth() {
        mShareHelper.requestWeiboAuth();
    }

    public void requestQQAuth() {
        mShareHelper.requestQQAuth();
    }

    public void shareToWeixin(String webUrl, String title, String desc, byte[] thumb) {
        // The final boolean chooses the WeChat target: false here for a chat, true in
        // shareToWeixinCircle.
        mShareHelper.shareToWeixin(webUrl, title, desc, thumb, false);
    }

    public void shareToWeixinCircle(String webUrl, String title, String desc, byte[] thumb) {
        mShareHelper.shareToWeixin(webUrl, title, desc, thumb, true);
    }

    public void shareToWeibo(String text, byte[] thumb) {
        mShareHelper.shareToWeibo(text, thumb);
    }

    public void shareToQQ(String webUrl, String title, String desc, String imageUrl) {
        mShareHelper.shareToQQ(webUrl, title, desc, imageUrl);
    }

    @Override
    public void close() {
        mShareHelper.close();
    }
}
