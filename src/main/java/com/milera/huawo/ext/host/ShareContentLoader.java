/*
 * Builds share content for one drawing. On a pool thread it picks the drawing image URL, or the
 * photo URL when there is no drawing, downloads a thumbnail, and fills in the title, description,
 * Weibo text and page link. Whatever happens, notifyPrepared then posts a callback to the UI
 * thread. The callback reaches the listener only while the Available passed in still reports
 * available. Callers run execute once and read isOk and the ShareContent getters from that
 * callback.
 */
package com.milera.huawo.ext.host;

import android.text.TextUtils;

import com.ixtenor.acommon.data.OkHttpManager;
import com.ixtenor.acommon.lang.Available;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.lang.Threads;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.thirdshare.view.ShareContent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 创建分享信息，描述信息等
 */
public class ShareContentLoader implements Available, ShareContent {
    private static final String TAG = "ShareContentLoader";

    private final Drawing mItem;

    private final OnShareContentLoadListener mListener;
    private final Available mAvailable;

    /**
     * Filled by the background task in execute and meant to be read after onShareContentPrepared.
     * Until then they are null or false.
     */
    private String mWebUrl;
    private byte[] mThumbImage;
    private String mThumbImageHttpUrl;
    private String mTitle;
    private String mDesc;
    private String mWeiboDesc;
    /**
     * Set true only after the thumbnail and all text fields have been filled.
     */
    private boolean mOk;
    /**
     * Guards execute so the background task is posted at most once per loader.
     */
    private boolean mExecute;

    @Override
    public byte[] getThumbImage() {
        return mThumbImage;
    }

    @Override
    public String getThumbImageHttpUrl() {
        return mThumbImageHttpUrl;
    }

    @Override
    public boolean isOk() {
        return mOk;
    }

    public Drawing getItem() {
        return mItem;
    }

    @Override
    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    @Override
    public String getWeiboDesc() {
        return mWeiboDesc;
    }

    /**
     * available decides whether the result is delivered. The activity passes one wrapper as both
     * available and listener.
     */
    public ShareContentLoader(Drawing item, Available available, OnShareContentLoadListener listener) {
        mItem = item;
        mAvailable = available;
        mListener = listener;
    }

    public synchronized void execute() {
        if (mExecute) {
            return;
        }

        mExecute = true;

        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    // 使用 drawing_url, 如果没有则使用 photo_url
                    boolean shareOnlyPhoto = false;
                    String thumbUrl = mItem.getDrawingUrl();
                    if (TextUtils.isEmpty(thumbUrl)) {
                        shareOnlyPhoto = true;
                        thumbUrl = mItem.getPhotoUrl();
                    }
                    // With neither URL set, the task throws into the catch, so the listener still
                    // gets a callback with isOk false.
                    if (TextUtils.isEmpty(thumbUrl)) {
                        throw new IllegalArgumentException("thumb url is empty");
                    }

                    // A fixed suffix is appended to the URL. The same string is exposed through
                    // getThumbImageHttpUrl, and it is set before the download, so it is filled
                    // even when the download fails.
                    thumbUrl = thumbUrl + "@2o_100h_100w_1e_1c.jpg";
                    mThumbImageHttpUrl = thumbUrl;

                    OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
                    Request request = new Request.Builder()
                            .url(thumbUrl)
                            .get()
                            .build();
                    response = client.newCall(request).execute();
                    // Any status other than 200 returns early. finally still closes the response
                    // and notifies with mOk false.
                    if (response.code() != 200) {
                        return;
                    }

                    mThumbImage = response.body().bytes();
                    // The thumbnail must be 1 to 32768 bytes (1024 * 32). A 40000-byte image fails
                    // here: mThumbImage keeps those bytes, but mOk stays false.
                    if (mThumbImage == null || mThumbImage.length <= 0 || mThumbImage.length > 1024 * 32) {
                        // fail
                        CommonLog.d(TAG + " create thumb image fail.");
                        return;
                    }


                    // Photo-only items link by PhotoId and name the photo user. Drawings link by
                    // id and name the drawing user. The description and the Weibo text both end
                    // with the same web URL.
                    if (shareOnlyPhoto) {
                        mTitle = mItem.getPhotoUsername() + ((char) 0x7684) + ((char) 0x7167) + ((char) 0x7247) + "-示例画室";
                        mWebUrl = "http://m.share.example/photo/only/" + mItem.PhotoId;
                        mDesc = mItem.getPhotoUsername() + ((char) 0x7684) + ((char) 0x7167) + ((char) 0x7247) + "-示例画室" +
                                ". " + mWebUrl;
                        mWeiboDesc = mTitle + ". " +
                                ((char) 0x5206) + ((char) 0x4eab) + ((char) 0x81ea) + " @示例网" +
                                " " + mWebUrl;
                    } else {
                        mTitle = mItem.getUsername() + ((char) 0x7684) + ((char) 0x4f5c) + ((char) 0x54c1) + "-示例画室";
                        mWebUrl = "http://m.share.example/drawing/only/" + mItem.id;
                        mDesc = mItem.getUsername() + ((char) 0x7684) + ((char) 0x4f5c) + ((char) 0x54c1) + "-示例画室" +
                                ". " + mWebUrl;
                        mWeiboDesc = mTitle + ". " +
                                ((char) 0x5206) + ((char) 0x4eab) + ((char) 0x81ea) + " @示例网" +
                                " " + mWebUrl;
                    }

                    mOk = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early returns, so each executed loader
                    // posts one notification.
                    IOUtil.closeQuietly(response);
                    notifyPrepared();
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return AvailableUtil.isAvailable(mAvailable);
    }

    private void notifyPrepared() {
        Threads.runOnUi(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread at delivery time, so a caller that became unavailable
                // during loading gets no callback.
                if (isAvailable()) {
                    mListener.onShareContentPrepared(ShareContentLoader.this);
                }
            }
        });
    }

    public interface OnShareContentLoadListener {
        void onShareContentPrepared(ShareContentLoader loader);
    }

}
