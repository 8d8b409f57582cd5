/*
 * Builds image URLs for a remote image-processing service. Each public method appends a processing
 * suffix to a background URL, chains watermark segments that overlay other images and text, then
 * logs and returns the composed string. Overlay URLs and text are first turned into URL-safe
 * Base64. For image overlays the image host prefix is stripped first, so only the object path is
 * encoded. Either encoding helper returns null if encoding throws.
 */
package com.milera.huawo.ext;

import android.text.TextUtils;

import com.ixtenor.acommon.lang.CommonLog;
import com.milera.passport.Base64;

public class AliyunImageHelper {
    private final static String TAG = "AliyunImageHelper";

    private final static String BG_URL = "http://pic.images.example/avatars/17174/1474960991706.jpg";
    private final static String HUAWO_LOGO_SAVE_LEFT = "http://pic.images.example/avatars/17174/1474961045254.jpg";
    private final static String HUAWO_LOGO_SAVE_BOTTOM = "http://pic.images.example/avatars/17174/1474961078569.jpg";

    // 背景图缩放后，左侧叠加 logo，右侧叠加内容图
    public static String getSaveLeftImage(String content) {
        // The content URL gets its own processing suffix before it is encoded, so it is processed
        // independently of the background it is laid onto.
        String right = content + "@2o_1397w_1863h_1e_1c.jpg";

        String sb = BG_URL + "@1863w_1863h_2e.jpg" +
                "|watermark=1&x=0&y=0&p=1&object=" + base64UrlSafe(HUAWO_LOGO_SAVE_LEFT + "@468w_1863h_1e_1c.jpg") +
                "|watermark=1&x=0&y=0&p=3&object=" + base64UrlSafe(right);

        CommonLog.d(TAG + " getSaveLeftImage " + sb);
        return sb;
    }

    // 背景图缩放后，左侧叠加照片，右侧叠加画作，底部叠加 logo 和署名文字
    public static String getSaveBottomImage(String url, String content, String name) {
        String top = url + "@2o_931w_1242h_1e_1c.jpg";
        String bottom = content + "@2o_932w_1242h_1e_1c.jpg";
        // Unlike the image overlays, the caption and its colour string are encoded whole, without
        // host stripping.
        String text = "|watermark=2&text=" + base64UrlSafeText("by " + name) + "&size=70&color=" + base64UrlSafeText("#FFFFFF") + "&p=9&x=310&y=120";
        String sb = BG_URL + "@1863w_1500h_2e.jpg" +
                "|watermark=1&x=0&y=0&p=1&object=" + base64UrlSafe(bottom) +
                "|watermark=1&x=0&y=0&p=3&object=" + base64UrlSafe(top) +
                "|watermark=1&x=0&y=0&p=9&object=" + base64UrlSafe(HUAWO_LOGO_SAVE_BOTTOM + "@1863w_258h_1e_1c.jpg") +
                text;

        CommonLog.d(TAG + " getSaveBottomImage " + sb);
        return sb;
    }

    /**
     * Returns the URL with the image host prefix removed, or the input unchanged for any other
     * URL; any exception, such as from a null input, falls through to returning the input as is.
     */
    private static String getHwImageUrlPathUnsafe(String purl) {
        try {
            if (purl.startsWith("http://pic.images.example/")) {
                return purl.substring("http://pic.images.example/".length());
            }
        } catch (Throwable ignore) {
        }

        return purl;
    }

    private static String base64UrlSafe(String purl) {
        String output = null;
        try {
            output = Base64.encodeUrl(getHwImageUrlPathUnsafe(purl).getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return output;
    }

    private static String base64UrlSafeText(String text) {
        String output = null;
        try {
            if (TextUtils.isEmpty(text)) {
                text = " ";
            }
            output = Base64.encodeUrl(text.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return output;
    }

}
