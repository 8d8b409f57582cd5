/*
 * Appends size and format processing suffixes to network image URLs, using pixel sizes computed
 * once when the class is initialized; URLs that are not http or https, including null, are
 * returned unchanged.
 */
package com.milera.huawo.ext;

import android.webkit.URLUtil;

import com.ixtenor.acommon.util.DimenUtil;

public class ImageUrlUtil {

    private static final float DOWN_SCALE = 0.75f;

    /**
     * Static initialization converts dp to pixels and reads the screen size through DisplayUtil,
     * so the application context must be available before this class is first used. The sizes then
     * stay fixed, even if the screen rotates.
     */
    private static final int SMALL_SIZE = downScale(DimenUtil.dp2px(50f));
    private static final int MIDDLE_SIZE = downScale(DimenUtil.dp2px(80f));
    private static final int SCREEN_WIDTH = downScale(DisplayUtil.getScreenRealSize().x);
    private static final int HALF_SCREEN_WIDTH = SCREEN_WIDTH / 2;
    /**
     * For example, a 1080-pixel-wide screen gives SCREEN_WIDTH 810, a half width of 405 and a
     * height of 405 * 4 / 3 = 540.
     */
    private static final int HALF_SCREEN_WIDTH_3X4_HEIGHT = HALF_SCREEN_WIDTH * 4 / 3;

    private static int downScale(int value) {
        // Multiplies by 0.75 and adds 0.5 before truncating, which rounds to the nearest value for
        // non-negative input: 150 becomes 113.
        return (int) (DOWN_SCALE * value + 0.5);
    }

    public static String getSmallAvatarImage(String url) {
        String resultUrl = url;
        if (URLUtil.isNetworkUrl(url)) {
            resultUrl = resultUrl + "@2o_" + SMALL_SIZE + "w_" + SMALL_SIZE + "h_1e_1c_" + SMALL_SIZE + "-1ci.png";
        }
        return resultUrl;
    }

    public static String getMiddleAvatarImage(String url) {
        String resultUrl = url;
        if (URLUtil.isNetworkUrl(url)) {
            resultUrl = resultUrl + "@2o_" + MIDDLE_SIZE + "w_" + MIDDLE_SIZE + "h_1e_1c_" + MIDDLE_SIZE + "-1ci.png";
        }
        return resultUrl;
    }

    public static String getMiddleBlurryImage(String url) {
        String resultUrl = url;
        if (URLUtil.isNetworkUrl(url)) {
            resultUrl = resultUrl + "@2o_" + MIDDLE_SIZE + "w_" + MIDDLE_SIZE + "h_1e_1c_3-3bl_-50b_-50d.png";
        }
        return resultUrl;
    }

    public static String getOriginalImage(String url) {
        String resultUrl = url;
        if (URLUtil.isNetworkUrl(url)) {
            resultUrl = resultUrl + "@2o.png";
        }
        return resultUrl;
    }

    public static String getHalfScreenWidth3x4Image(String url) {
        String resultUrl = url;
        if (URLUtil.isNetworkUrl(url)) {
            resultUrl = resultUrl + "@2o_" + HALF_SCREEN_WIDTH + "w_" + HALF_SCREEN_WIDTH_3X4_HEIGHT + "h_1e_1c.jpg";
        }
        return resultUrl;
    }
}
