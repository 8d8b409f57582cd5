/*
 * Full-screen zoomable photo viewer, launched with a photo URL extra. onCreate stores the URL and
 * binds the photo view, and the presenter's onPrepared reads the URL back and calls showPhoto.
 * showPhoto loads a smaller variant as a low-resolution placeholder and the original as the final
 * image. It turns the zoom matrix on only once an image is set and sizes the view to that image. A
 * tap on the photo and the back key both go through the presenter, which calls dispatchBack.
 */
package com.milera.huawo.module.largeimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.milera.huawo.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.ImageUrlUtil;

import me.relex.photodraweeview.OnViewTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class LargeImageActivity extends BaseActivity implements LargeImageView {

    private String mPhotoUrl;
    private LargeImagePresenter mDefaultPresenter;
    private PhotoDraweeView mPhotoDraweeView;

    public static Intent startIntent(Context context, String photoUrl) {
        Intent starter = new Intent(context, LargeImageActivity.class);
        // The URL travels under the extra.PHOTO_URL key, which onCreate reads back with the same
        // string.
        starter.putExtra("extra.PHOTO_URL", photoUrl);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the presenter is created, so getPhotoUrl already holds the value when the
        // presenter asks for it.
        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");

        setContentView(R.layout.zcool_hw_module_largeimage_activity);
        mPhotoDraweeView = ViewUtil.findViewByID(this, R.id.photo_drawee_view);

        mDefaultPresenter = addAutoCloseRef(new LargeImagePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public void showPhoto(String photoUrl) {
        final PhotoDraweeView photoView = mPhotoDraweeView;
        // A request stays null when ImageUrlUtil gives an empty URL, and a null request is simply
        // not set on the controller builder below.
        ImageRequest requestThumb = null;
        String thumbImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(photoUrl);
        if (!TextUtils.isEmpty(thumbImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbImageUrl));
            // Auto-rotate lets the image pipeline turn the decoded image to match its orientation
            // metadata.
            builder.setAutoRotateEnabled(true);
            requestThumb = builder.build();
        }

        ImageRequest requestOriginal = null;
        String originalImageUrl = ImageUrlUtil.getOriginalImage(photoUrl);
        if (!TextUtils.isEmpty(originalImageUrl)) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalImageUrl));
            builder.setAutoRotateEnabled(true);
            requestOriginal = builder.build();
        }

        // The zoom matrix stays off until an image arrives, so gestures have no effect on an empty
        // view; each callback below turns it on or off again.
        photoView.setEnableDraweeMatrix(false);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        // A failed final load turns the zoom matrix off, even if the thumbnail had
                        // turned it on.
                        photoView.setEnableDraweeMatrix(false);
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        photoView.setEnableDraweeMatrix(true);
                        if (imageInfo != null) {
                            // update hands the view the image's pixel size so scaling fits that
                            // image; both the intermediate and the final image trigger it, so the
                            // size is reset when the original replaces the thumbnail.
                            photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {
                        super.onIntermediateImageFailed(id, throwable);
                        // A failed thumbnail also turns zoom off until the original arrives.
                        photoView.setEnableDraweeMatrix(false);
                    }

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                        super.onIntermediateImageSet(id, imageInfo);
                        photoView.setEnableDraweeMatrix(true);
                        if (imageInfo != null) {
                            photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                });

        // The low-resolution request is shown while the original loads; if only one URL was
        // usable, only that request is set.
        if (requestThumb != null) {
            builder.setLowResImageRequest(requestThumb);
        }

        if (requestOriginal != null) {
            builder.setImageRequest(requestOriginal);
        }

        DraweeController controller = builder.build();
        photoView.setController(controller);

        // A single tap on the photo acts like back and passes through the same presenter gate as
        // the back key.
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
    }

    @Override
    public boolean dispatchBack() {
        // Goes to the superclass directly, because the overridden onBackPressed below would only
        // call the presenter again.
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the presenter, which calls dispatchBack only when its click gate
        // allows.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }
}
