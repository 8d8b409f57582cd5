/*
 * Loads an image URI into a Fresco DraweeView, either the given view or a child with id
 * drawee_view. The shorter setImageURI overloads fall through to the six-argument one, passing
 * autoPlay false, no listener and resize 0 by 0. That method builds an ImageRequest with
 * auto-rotation and resize options capped by the longer screen side. It then installs a new
 * controller that reuses the view's old one.
 */
package com.milera.huawo.ext;

import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.com.milera.huawo.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;

public class SimpleDraweeViewHelper {
    private static final String TAG = "SimpleDraweeViewHelper";

    /**
     * Cached cap for resize sizes; 0 means not yet computed, and getMaxSize fills it on first use.
     */
    private static int sMaxSize = 0;

    /**
     * 加载一张图片，不自动播放动图
     *
     * 示例:
     * setImageURI(mBinder.imageView, "http://domain/test.png");
     */
    public static void setImageURI(View view, String uri) {
        setImageURI(view, uri, false, null);
    }

    /**
     * 加载一张图片，可以指定是否自动播放动图
     *
     * 示例:
     * setImageURI(mBinder.imageView, "http://domain/test.png", autoPlay);
     */
    public static void setImageURI(View view, String uri, boolean autoPlay) {
        setImageURI(view, uri, autoPlay, null);
    }

    /**
     * 加载一张图片，可以指定是否自动播放动图，支持注册图片加载监听器
     */
    public static void setImageURI(View view, String uri, boolean autoPlay, ControllerListener<ImageInfo> controllerListener) {
        setImageURI(view, uri, autoPlay, controllerListener, 0, 0);
    }

    /**
     * 加载一张图片，可以指定是否自动播放动图，支持注册图片加载监听器
     *
     * 支持对底图进行尺寸修改。
     * 参考 {@link ResizeOptions} {@link ImageRequestBuilder#setResizeOptions(ResizeOptions)}
     */
    public static void setImageURI(View view, String uri, boolean autoPlay, ControllerListener<ImageInfo> controllerListener, int resizeWidth, int resizeHeight) {
        boolean canFetchImage = true;
        if (App.getBuildConfigAdapter().isDebug()) {
            CommonLog.d(TAG + " setImageURI uri:" + uri + ", autoPlay:" + autoPlay + ", canFetchImage:" + canFetchImage
                    + ", resize[" + resizeWidth + "," + resizeHeight + " ]");
        }

        final Uri imageUri;
        // A null or empty uri leaves the request null, so the view gets a controller with no image
        // to load.
        if (!TextUtils.isEmpty(uri)) {
            imageUri = Uri.parse(uri);
        } else {
            imageUri = null;
        }

        ImageRequest imageRequest = null;
        if (imageUri != null) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(imageUri);
            if (!canFetchImage && (uri.startsWith("http://") || uri.startsWith("https://"))) {
                // 只允许从磁盘加载，不能通过网络加载图片
                builder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
            }
            // Resize 0 by 0, the default, becomes maxSize by maxSize; a negative dimension turns
            // resizing off.
            builder.setResizeOptions(getResizeOptions(resizeWidth, resizeHeight));
            // Auto-rotation applies the image's EXIF orientation when decoding.
            builder.setAutoRotateEnabled(true);
            imageRequest = builder.build();
        }

        // The view must be a DraweeView or contain one with id drawee_view.
        DraweeView draweeView = findDraweeView(view);

        // Passing the old controller lets Fresco reuse it instead of allocating a new one; the
        // listener may be null.
        PipelineDraweeControllerBuilder builder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(autoPlay)
                .setImageRequest(imageRequest)
                .setControllerListener(controllerListener)
                .setOldController(draweeView.getController());

        draweeView.setController(builder.build());
    }

    private static int getMaxSize() {
        if (sMaxSize > 0) {
            return sMaxSize;
        }
        // 取屏幕长边，最大不超过 2048

        Point screenSize = DisplayUtil.getScreenRealSize();
        // For example, a 1080 by 1920 screen gives 1920, and a 1440 by 2560 screen is capped at
        // 2048.
        int screenMaxSize = Math.max(screenSize.x, screenSize.y);

        sMaxSize = Math.min(2048, screenMaxSize);

        return sMaxSize;
    }

    private static ResizeOptions getResizeOptions(int resizeWidth, int resizeHeight) {
        // 宽或高为负数时不修改尺寸

        if (resizeWidth < 0 || resizeHeight < 0) {
            return null;
        }

        // For example, with maxSize 1920 a request of 3000 by 0 becomes 1920 by 1920, and 500 by
        // 800 stays as is.
        int maxSize = getMaxSize();

        // <= 0 or > maxSize is not valid， use maxSize instead
        if (resizeWidth <= 0 || resizeWidth > maxSize) {
            resizeWidth = maxSize;
        }
        if (resizeHeight <= 0 || resizeHeight > maxSize) {
            resizeHeight = maxSize;
        }

        return new ResizeOptions(resizeWidth, resizeHeight);
    }

    private static DraweeView findDraweeView(View parent) {
        if (parent instanceof DraweeView) {
            return (DraweeView) parent;
        } else {
            return (DraweeView) ViewUtil.findViewByID(parent, R.id.drawee_view);
        }
    }

}
