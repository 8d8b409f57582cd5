/*
 * Hosts a camera screen with two states: a live camera preview, and a picture preview panel shown
 * over it after a shot. Every button only forwards its click to PhotoCameraPresenter, which
 * decides what happens and calls back through the PhotoCameraView methods here. The result goes
 * back to the caller as RESULT_OK with the saved image path under the photo-URL extra, or as
 * RESULT_CANCELED when the user backs out.
 */
package com.milera.huawo.module.photocamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.icamera.CameraPreview;
import com.milera.app.BaseActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoCameraActivity extends BaseActivity implements PhotoCameraView {

    /**
     * Returns the launch intent without starting it, so the caller starts it itself. The activity
     * reports its outcome through setResult.
     */
    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, PhotoCameraActivity.class);
        return starter;
    }

    private View mCameraSwitch;
    private ViewGroup mCameraPreviewContainer;
    /**
     * Replaced on every showCameraPreview call, and null until the first one.
     */
    private CameraPreview mCameraPreview;

    private View mPicturePreviewPanel;
    private ImageView mPicturePreview;
    private PhotoViewAttacher mPicturePreviewAttacher;
    private View mActionConfirmPicture;
    private View mActionConfirmClose;

    private PhotoCameraPresenter mDefaultPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_photocamera_activity);
        mCameraSwitch = ViewUtil.findViewByID(this, R.id.camera_switch);
        mCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onCameraSwitchClick();
                }
            }
        });
        mCameraPreviewContainer = (ViewGroup) ViewUtil.findViewByID(this, R.id.camera_preview_container);
        View actionClose = ViewUtil.findViewByID(this, R.id.action_close);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        View actionTakePicture = ViewUtil.findViewByID(this, R.id.action_take_picture);
        actionTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onTakePictureClick();
                }
            }
        });

        mPicturePreviewPanel = ViewUtil.findViewByID(this, R.id.picture_preview_panel);
        mPicturePreview = (ImageView) ViewUtil.findViewByID(mPicturePreviewPanel, R.id.picture_preview);
        // The attacher adds zoom and pan to the preview image, and it must be told through update
        // whenever the drawable changes.
        mPicturePreviewAttacher = new PhotoViewAttacher(mPicturePreview);
        mActionConfirmPicture = ViewUtil.findViewByID(mPicturePreviewPanel, R.id.action_confirm_picture);
        mActionConfirmClose = ViewUtil.findViewByID(this, R.id.action_confirm_close);

        // The presenter is created last, so its callbacks find every view already looked up.
        mDefaultPresenter = addAutoCloseRef(new PhotoCameraPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Reports cancel and then calls the base onBackPressed directly, skipping this class's
        // override. That override would send the back press to the presenter again and loop back
        // here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        return true;
    }

    @Override
    public void showCameraPreview(boolean useFront) {
        if (mCameraPreviewContainer != null) {
            // The old preview is closed and removed before a new one is built, so switching
            // cameras leaves only one preview in the container.
            if (mCameraPreview != null) {
                IOUtil.closeQuietly(mCameraPreview);
                mCameraPreview = null;
            }
            mCameraPreviewContainer.removeAllViews();

            CameraPreview.Params params = new CameraPreview.Params();
            params.setUseFront(useFront);
            params.setAspect(new int[]{2});
            mCameraPreview = new CameraPreview(this, params);
            mCameraPreviewContainer.addView(mCameraPreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean isPicturePreviewShown() {
        // Only VISIBLE counts as shown; an INVISIBLE panel reads as hidden, the same as GONE.
        return mPicturePreviewPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void takePicture() {
        // With no preview yet, the press is dropped silently. Otherwise the captured bytes go to
        // the presenter from the camera callback.
        if (mCameraPreview != null) {
            mCameraPreview.takePicture(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (mDefaultPresenter != null) {
                        mDefaultPresenter.onPictureTaken(data);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the presenter, which either closes the picture preview or calls
        // dispatchBack.
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void showPicturePreview(@Nullable Bitmap bitmap, final byte[] data) {
        // The presenter first calls this with a null bitmap and null data to show an empty panel
        // at once, and calls it again with the decoded bitmap and bytes once they are ready. A
        // null bitmap clears the image.
        mPicturePreviewPanel.setVisibility(View.VISIBLE);
        BitmapDrawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        mPicturePreview.setImageDrawable(drawable);
        mPicturePreviewAttacher.update();

        // The listeners are replaced on each call, so confirm always uses the latest bytes. While
        // data is null, confirm clicks are ignored.
        mActionConfirmPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && mDefaultPresenter != null) {
                    mDefaultPresenter.onConfirmPictureClick(data);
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
    }

    @Override
    public void hidePicturePreview() {
        // Clears the image and both listeners, so a closed panel cannot confirm stale bytes.
        mPicturePreviewPanel.setVisibility(View.GONE);
        mPicturePreview.setImageDrawable(null);
        mPicturePreviewAttacher.update();
        mActionConfirmPicture.setOnClickListener(null);
        mActionConfirmClose.setOnClickListener(null);
    }

    @Override
    public void finishWithImagePath(String imagePath) {
        Intent resultData = new Intent();
        resultData.putExtra("extra.PHOTO_URL", imagePath);
        setResult(RESULT_OK, resultData);
        finish();
    }
}
