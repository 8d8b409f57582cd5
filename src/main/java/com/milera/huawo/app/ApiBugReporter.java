/*
 * Reports failed API calls to the analytics service as named custom events, each with a map of
 * string parameters. Every method records the endpoint path, its request arguments and the error's
 * localized message. Null inputs become explicit placeholder text, so each key is always present.
 * Bulky inputs are reduced to a summary such as bitmap size, file length or comment length. test
 * fires each event once with zeros and nulls.
 */
package com.milera.huawo.app;

import android.graphics.Bitmap;

import com.ixtenor.acommon.AppContext;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * API 错误汇报器
 */
public class ApiBugReporter {

    /**
     * 上传画作接口错误
     */
    public static void onApiUploadDrawingFail(int photoId, int orderType, int orderId, Bitmap bitmap, String auth, Throwable e) {
        Map<String, String> params = new HashMap<>();
        params.put("apiUrl", "photos/{id}/drawings/upload");
        params.put("photoId", photoId + "");
        params.put("orderType", orderType + "");
        params.put("orderId", orderId + "");
        // Appending "" makes a null auth appear as the text "null" rather than a null value.
        params.put("auth", auth + "");

        if (bitmap != null) {
            // Only the dimensions are sent; a 1080x1920 bitmap gives "bitmap width:1080,
            // height:1920".
            params.put("bitmap", "bitmap width:" + bitmap.getWidth() + ", height:" + bitmap.getHeight());
        } else {
            params.put("bitmap", "bitmap is null");
        }

        if (e != null) {
            // getLocalizedMessage may return null, which the appended "" turns into "null".
            params.put("errorMsg", e.getLocalizedMessage() + "");
        } else {
            params.put("errorMsg", "errorMsg is null");
        }

        MobclickAgent.onEvent(AppContext.getContext(), "onApiUploadDrawingFail", params);
    }

    /**
     * 上传透明画作接口错误
     */
    public static void onApiUploadTransparentDrawingFail(int photoId, int drawingId, int bgColor, File drawing, String auth, Throwable e) {
        Map<String, String> params = new HashMap<>();
        params.put("apiUrl", "photos/{id}/drawings/uploadTransparency");
        params.put("photoId", photoId + "");
        params.put("drawingId", drawingId + "");
        // The color is sent as a signed decimal int, so opaque white 0xFFFFFFFF appears as "argb
        // -1".
        params.put("bgColor", "argb " + bgColor);
        params.put("auth", auth + "");

        if (drawing != null) {
            // A missing file is reported by path only, because length() gives 0 for it.
            if (!drawing.exists()) {
                params.put("file", "path:" + drawing.getAbsolutePath() + ", not exists");
            } else {
                params.put("file", "path:" + drawing.getAbsolutePath() + ", length:" + drawing.length());
            }
        } else {
            params.put("file", "file is null");
        }

        if (e != null) {
            params.put("errorMsg", e.getLocalizedMessage() + "");
        } else {
            params.put("errorMsg", "errorMsg is null");
        }

        MobclickAgent.onEvent(AppContext.getContext(), "onApiUploadTransparentDrawingFail", params);
    }

    /**
     * 发布画作评论错误
     */
    public static void onApiPublishDrawingCommentFail(int drawingId, String commentContent, int toUserId, String auth, Throwable e) {
        Map<String, String> params = new HashMap<>();
        params.put("apiUrl", "/drawings/{id}/comments");
        params.put("drawingId", drawingId + "");
        if (commentContent != null) {
            // Only the comment's length is sent, not its text.
            params.put("commentContent", "length:" + commentContent.length());
        } else {
            params.put("commentContent", "commentContent is null");
        }
        params.put("toUserId", toUserId + "");
        params.put("auth", auth + "");

        if (e != null) {
            params.put("errorMsg", e.getLocalizedMessage() + "");
        } else {
            params.put("errorMsg", "errorMsg is null");
        }

        MobclickAgent.onEvent(AppContext.getContext(), "onApiPublishDrawingCommentFail", params);
    }

    /**
     * 上传画作回画信息错误
     */
    public static void onApiUploadDrawingPlayInfoFail(int orderType, int orderId, int photoId, int drawingId, String drawDataInfo, String auth, Throwable e) {
        Map<String, String> params = new HashMap<>();
        params.put("apiUrl", "/working/appSave");
        params.put("orderType", orderType + "");
        params.put("orderId", orderId + "");
        params.put("photoId", photoId + "");
        params.put("drawingId", drawingId + "");
        // Unlike the other inputs, the draw data is sent in full, and a null value becomes "null".
        params.put("drawDataInfo", drawDataInfo + "");
        params.put("auth", auth + "");

        if (e != null) {
            params.put("errorMsg", e.getLocalizedMessage() + "");
        } else {
            params.put("errorMsg", "errorMsg is null");
        }

        MobclickAgent.onEvent(AppContext.getContext(), "onApiUploadDrawingPlayInfoFail", params);
    }

    /**
     * Passing nulls makes every placeholder branch run, under the same event names that real
     * failures use.
     */
    public static void test() {
        onApiUploadDrawingFail(0, 0, 0, null, "测试统计效果", null);
        onApiUploadTransparentDrawingFail(0, 0, 0, null, "测试统计效果", null);
        onApiPublishDrawingCommentFail(0, null, 0, "测试统计效果", null);
        onApiUploadDrawingPlayInfoFail(0, 0, 0, 0, null, "测试统计效果", null);
    }

}
