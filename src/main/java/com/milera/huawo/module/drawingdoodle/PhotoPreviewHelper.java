/*
 * Shows one photo URL inside a caller-supplied container, in two forms. The small form uses a
 * plain SimpleDraweeView, and the big form uses a zoomable PhotoDraweeView. Each show method
 * checks the container's first child and reuses it if it is already the right kind of view.
 * Otherwise it clears the container and inflates the matching layout. Both forms load a
 * half-screen-width thumbnail as the low-resolution image first, then the original image. The big
 * form also sizes its zoom matrix from whichever image arrives and turns taps into clicks on the
 * parent view.
 */
package com.milera.huawo.module.drawingdoodle;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.com.milera.huawo.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.ext.ImageUrlUtil;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class PhotoPreviewHelper {

    /**
     * Used only for its layout inflater when the container's views must be replaced.
     */
    private final Activity mActivity;
    /**
     * Source URL from which both the thumbnail and the original image URLs are derived on every
     * show call.
     */
    private final String mPhotoUrl;

    PhotoPreviewHelper(Activity activity, String photoUrl) {
        mActivity = activity;
        mPhotoUrl = photoUrl;
    }

    /**
     * The PhotoDraweeView test must come before the SimpleDraweeView test, because PhotoDraweeView
     * is a SimpleDraweeView subclass and the zoomable view has to be swapped out, not reused. For
     * an empty container, getChildAt(0) returns null, so the else branch inflates a fresh view.
     */
    public void showSmallIn(ViewGroup container) {
        View child = container.getChildAt(0);
        if (child instanceof PhotoDraweeView) {
            container.removeAllViews();
            mActivity.getLayoutInflater().inflate(R.layout.zcool_hw_ext_drawee_view_photo, container, true);
            showSmallInSimpleDraweeView((SimpleDraweeView) ViewUtil.findViewByID(container, R.id.drawee_view));
        } else if (child instanceof SimpleDraweeView) {
            showSmallInSimpleDraweeView((SimpleDraweeView) child);
        } else {
            container.removeAllViews();
            mActivity.getLayoutInflater().inflate(R.layout.zcool_hw_ext_drawee_view_photo, container, true);
            showSmallInSimpleDraweeView((SimpleDraweeView) ViewUtil.findViewByID(container, R.id.drawee_view));
        }
    }

    /**
     * Each request is built only when ImageUrlUtil returns a non-empty URL. If both are empty, the
     * controller is built with no request. Passing the old controller lets Fresco reuse it instead
     * of creating a new one for every call.
     */
    private void showSmallInSimpleDraweeView(SimpleDraweeView draweeView) {
        String thumbImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(mPhotoUrl);
        ImageRequest requestThumb = null;
        if (!TextUtils.isEmpty(thumbImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbImageUrl));
            builder.setAutoRotateEnabled(true);
            requestThumb = builder.build();
        }

        ImageRequest requestOriginal = null;
        String originalImageUrl = ImageUrlUtil.getOriginalImage(mPhotoUrl);
        if (!TextUtils.isEmpty(originalImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalImageUrl));
            builder.setAutoRotateEnabled(true);
            requestOriginal = builder.build();
        }

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController());
        if (requestThumb != null) {
            builder.setLowResImageRequest(requestThumb);
        }
        if (requestOriginal != null) {
            builder.setImageRequest(requestOriginal);
        }
        DraweeController controller = builder.build();
        draweeView.setController(controller);
    }

    /**
     * Any child other than a PhotoDraweeView, including none, is replaced by the big-preview
     * layout.
     */
    public void showBigIn(ViewGroup container) {
        View child = container.getChildAt(0);
        if (child instanceof PhotoDraweeView) {
            showBigInPhotoDraweeView((PhotoDraweeView) child);
        } else {
            container.removeAllViews();
            mActivity.getLayoutInflater().inflate(R.layout.zcool_hw_module_drawingdoodle_preview_photo_big, container, true);
            showBigInPhotoDraweeView((PhotoDraweeView) ViewUtil.findViewByID(container, R.id.photo_drawee_view));
        }
    }

    private void showBigInPhotoDraweeView(final PhotoDraweeView photoView) {
        String thumbImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(mPhotoUrl);
        ImageRequest requestThumb = null;
        if (!TextUtils.isEmpty(thumbImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbImageUrl));
            builder.setAutoRotateEnabled(true);
            requestThumb = builder.build();
        }

        ImageRequest requestOriginal = null;
        String originalImageUrl = ImageUrlUtil.getOriginalImage(mPhotoUrl);
        if (!TextUtils.isEmpty(originalImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalImageUrl));
            builder.setAutoRotateEnabled(true);
            requestOriginal = builder.build();
        }

        // The zoom matrix stays off until an image arrives and its size is known. The listener
        // below turns it on with the image's width and height, and turns it off again if loading
        // fails.
        photoView.setEnableDraweeMatrix(false);

        PipelineDraweeControllerBuilder builder =
                (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                        .setOldController(photoView.getController())
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                                super.onIntermediateImageSet(id, imageInfo);
                                // The low-resolution thumbnail can arrive first, so the matrix is
                                // sized to it and then resized by onFinalImageSet when the
                                // original image is set.
                                photoView.setEnableDraweeMatrix(true);
                                if (imageInfo != null) {
                                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {
                                super.onIntermediateImageFailed(id, throwable);
                                photoView.setEnableDraweeMatrix(false);
                            }

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                                photoView.setEnableDraweeMatrix(true);
                                if (imageInfo != null) {
                                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                super.onFailure(id, throwable);
                                photoView.setEnableDraweeMatrix(false);
                            }

                        });
        if (requestThumb != null) {
            builder.setLowResImageRequest(requestThumb);
        }
        if (requestOriginal != null) {
            builder.setImageRequest(requestOriginal);
        }
        DraweeController controller = builder.build();
        photoView.setController(controller);

        // A single tap is passed to the container's own click listener. A view with no parent
        // ignores the tap.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    // 关闭预览
                    ((View) parent).performClick();
                }
            }
        });

    }

}
