/*
 * Turns a finished drawing into multipart parts and hands them to DefaultApiService, returning its
 * Observable unchanged. Opaque drawings go up as an in-memory JPEG; transparent ones go up as a
 * PNG file plus a background colour string.
 */
package com.milera.huawo.ext;

import android.graphics.Bitmap;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.DrawingResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;

public class DrawingUploadHelper {
    private final static String TAG = "DrawingUploadHelper";

    private final DefaultApiService mDefaultApiService;

    public DrawingUploadHelper(DefaultApiService defaultApiService) {
        mDefaultApiService = defaultApiService;
    }

    public Observable<ApiResponse<DrawingResponse>> uploadDrawing(int photoId, int orderType,
                                                                  int orderId, Bitmap bitmap, String auth) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 compresses the whole bitmap into memory before the request is built, so a
        // large bitmap costs a full JPEG copy on the heap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The order type is passed through OderTypeFilter, so unknown values are sent as the
        // normal order type.
        return mDefaultApiService.uploadDrawing(photoId,
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(Extras.Constants.OderTypeFilter.filter(orderType))),
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(orderId)),
                RequestBody.create(MediaType.parse("image/jpeg"), baos.toByteArray()),
                auth);
    }

    public Observable<ApiResponse<DrawingResponse>> uploadTransparentDrawing(
            int photoId, int drawingId, int bgColor, File drawingFile, String auth) {
        return mDefaultApiService.uploadTransparentDrawing(photoId,
                RequestBody.create(MediaType.parse("text/plain"), String.valueOf(drawingId)),
                RequestBody.create(MediaType.parse("text/plain"), getRGBAHexColorString(bgColor)),
                RequestBody.create(MediaType.parse("image/png"), drawingFile),
                auth);
    }

    /**
     * 注意: android 的 Color#parseColor(String) 支持的是 #AARRGGBB 格式。
     */
    private static String getRGBAHexColorString(int argbColor) {
        // Reorders Android's ARGB int into #RRGGBBAA; for example 0x80FF0000 gives rgb FF0000 and
        // alpha 80, so the result is #FF000080, while opaque white 0xFFFFFFFF gives #FFFFFFFF.
        int rgbColor = 0xFFFFFF & argbColor;
        // The unsigned shift keeps alpha values of 0x80 and above from being sign-extended.
        int alpha = 0xFF & (argbColor >>> 24);
        String result = String.format("#%06X%02X", rgbColor, alpha);

        if (App.getBuildConfigAdapter().isDebug()) {
            CommonLog.d(TAG + " getRGBAHexColorString " + Integer.toHexString(argbColor) + "->" + result);
        }

        return result;
    }
}
