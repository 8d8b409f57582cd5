/*
 * Shows one photo wall picture full screen with zoom and lets the user confirm it or close the
 * screen. The caller builds the launch intent with startIntent. onCreate reads the photo id and
 * URL back from that intent, loads the picture through Fresco and wires the confirm and close
 * buttons. Button presses and the system back key go to PhotoWallConfirmPresenter, which calls
 * dispatchConfirmed or dispatchBack here through PhotoWallConfirmView. Confirming ends the
 * activity with RESULT_OK and the same id and URL extras it was started with.
 */
package com.milera.huawo.module.photowall.confirm;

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
import com.milera.huawo.ext.api.entity.Photo;

import me.relex.photodraweeview.PhotoDraweeView;

public class PhotoWallConfirmActivity extends BaseActivity implements PhotoWallConfirmView{

    /**
     * The two extra keys must match those read in onCreate and sent back in dispatchConfirmed;
     * item must not be null, since its fields are read directly.
     */
    public static Intent startIntent(Context context, Photo item){
        Intent starter = new Intent(context, PhotoWallConfirmActivity.class);
        starter.putExtra("extra.PHOTO_ID", item.id);
        starter.putExtra("extra.PHOTO_URL", item.getUrl());
        return starter;
    }

    private int mPhotoId;
    private String mPhotoUrl;

    private PhotoDraweeView mPhotoDraweeView;
    private View mActionConfirmPicture;
    private View mActionConfirmClose;

    private PhotoWallConfirmPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id falls back to -1 and a missing URL to null; neither is checked, so both are
        // passed back unchanged on confirm.
        mPhotoId = getIntent().getIntExtra("extra.PHOTO_ID", -1);
        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");

        setContentView(R.layout.zcool_hw_module_photowall_confirm_activity);
        mPhotoDraweeView = ViewUtil.findViewByID(this, R.id.photo_drawee_view);
        // showPhoto reads mPhotoUrl and mPhotoDraweeView, so it must run after both are set.
        showPhoto();
        mActionConfirmPicture = ViewUtil.findViewByID(this, R.id.action_confirm_picture);
        mActionConfirmClose = ViewUtil.findViewByID(this, R.id.action_confirm_close);

        mActionConfirmPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners are attached before mDefaultPresenter is assigned below, so a
                // press that lands before then is dropped instead of throwing.
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onConfirmClick();
                }
            }
        });
        mActionConfirmClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mDefaultPresenter = addAutoCloseRef(new PhotoWallConfirmPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private void showPhoto() {
        final PhotoDraweeView photoView = mPhotoDraweeView;
        final String imageUrl = mPhotoUrl;
        // 半屏宽大小的 3x4 图
        ImageRequest imageRequestLarge = null;
        // Two sizes of the same picture are requested: this smaller one is Fresco's low-resolution
        // preview and the original below is the final image; each is left out if its derived URL
        // is empty.
        String largeImageUrl = ImageUrlUtil.getHalfScreenWidth3x4Image(imageUrl);
        if (!TextUtils.isEmpty(largeImageUrl)) {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(largeImageUrl));
            imageRequestBuilder.setAutoRotateEnabled(true);
            imageRequestLarge = imageRequestBuilder.build();
        }
        // 原图
        ImageRequest imageRequestOriginal = null;
        String originalImageUrl = ImageUrlUtil.getOriginalImage(imageUrl);
        if (!TextUtils.isEmpty(originalImageUrl)) {
            ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(originalImageUrl));
            imageRequestBuilder.setAutoRotateEnabled(true);
            imageRequestOriginal = imageRequestBuilder.build();
        }
        // Zoom transforms stay off until an image is shown and are switched off again on failure,
        // so the view does not transform against an unknown image size.
        photoView.setEnableDraweeMatrix(false);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController());
        builder.setControllerListener(new BaseControllerListener<ImageInfo>(){
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                super.onIntermediateImageSet(id, imageInfo);
                photoView.setEnableDraweeMatrix(true);
                if (imageInfo != null) {
                    // Each time an image arrives, first the preview and then the original, the
                    // view gets that image's real pixel size so the zoom bounds fit it.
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

        // If both URLs are empty, no request is set and nothing is loaded.
        if (imageRequestLarge != null) {
            builder.setLowResImageRequest(imageRequestLarge);
        }
        if (imageRequestOriginal != null) {
            builder.setImageRequest(imageRequestOriginal);
        }
        DraweeController controller = builder.build();
        photoView.setController(controller);
    }

    @Override
    public boolean dispatchBack() {
        // Calls the base back handling directly; calling this class's onBackPressed would send the
        // event to the presenter again and loop.
        super.onBackPressed();
        return true;
    }

    @Override
    public void dispatchConfirmed() {
        // Returns the unchanged id and URL so the caller knows which photo was confirmed.
        Intent data = new Intent();
        data.putExtra("extra.PHOTO_ID", mPhotoId);
        data.putExtra("extra.PHOTO_URL", mPhotoUrl);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the presenter, like the close button, instead of
        // finishing at once.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }
}
