/*
 * Runs the selfie capture screen: a front-camera preview, a shutter, and a zoomable panel for
 * reviewing the shot. Every click and the back key are forwarded to TakeselfPresenter, which calls
 * back into the TakeselfView methods to show the camera, take the picture, and show or hide the
 * review panel. Captured bytes go to the presenter. On confirm, the presenter saves them and calls
 * finishWithImagePath, which sets the activity result and also fires the optional PendingIntent
 * given to startIntent.
 */
package com.milera.huawo.module.takeself;

import android.app.PendingIntent;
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

/**
 * 拍摄自拍
 */
public class TakeselfActivity extends BaseActivity implements TakeselfView {

    /**
     * pendingIntent may be null; when present, it is sent with the result intent in addition to
     * setResult.
     */
    public static Intent startIntent(Context context, PendingIntent pendingIntent) {
        Intent intent = new Intent(context, TakeselfActivity.class);
        intent.putExtra(EXTRA_PENDING_INTENT, pendingIntent);
        return intent;
    }

    private static final String EXTRA_PENDING_INTENT = "extra.PENDING_INTENT";
    private TakeselfPresenter mDefaultPresenter;

    private ViewGroup mCameraPreviewContainer;
    private CameraPreview mCameraPreview;

    private View mPicturePreviewPanel;
    private ImageView mPicturePreview;
    /**
     * Adds zoom to mPicturePreview; it is created once and its update() must follow each drawable
     * change.
     */
    private PhotoViewAttacher mPicturePreviewAttacher;
    private View mActionConfirmPicture;
    /**
     * Looked up from the whole activity, not from the preview panel like the confirm button.
     */
    private View mActionConfirmClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zcool_hw_module_takeself_activity);

        mCameraPreviewContainer = ViewUtil.findViewByID(this, R.id.camera_preview_container);

        View actionClose = ViewUtil.findViewByID(this, R.id.action_close);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        // 拍照
        View actionTakePicture = ViewUtil.findViewByID(this, R.id.action_take_picture);
        actionTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onTakePictureClick();
                }
            }
        });

        // 拍摄后照片预览
        mPicturePreviewPanel = ViewUtil.findViewByID(this, R.id.picture_preview_panel);
        mPicturePreview = ViewUtil.findViewByID(mPicturePreviewPanel, R.id.picture_preview);
        // Created once in onCreate and reused for every preview shown or hidden.
        mPicturePreviewAttacher = new PhotoViewAttacher(mPicturePreview);
        mActionConfirmPicture = ViewUtil.findViewByID(mPicturePreviewPanel, R.id.action_confirm_picture);
        mActionConfirmClose = ViewUtil.findViewByID(this, R.id.action_confirm_close);

        // The presenter's onPrepared calls showCameraPreview, so the camera starts only after
        // preparation.
        mDefaultPresenter = addAutoCloseRef(new TakeselfPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean dispatchBack() {
        // Uses super.onBackPressed to skip this class's override, which would send the back press
        // to the presenter again.
        super.onBackPressed();
        return true;
    }

    @Override
    public void showCameraPreview() {
        // With no container nothing happens, and mCameraPreview stays as it was.
        if (mCameraPreviewContainer != null) {
            if (mCameraPreview != null) {
                // Any existing preview is closed before a new one is built, so only one
                // CameraPreview is held at a time.
                IOUtil.closeQuietly(mCameraPreview);
                mCameraPreview = null;
            }

            mCameraPreviewContainer.removeAllViews();

            CameraPreview.Params params = new CameraPreview.Params();
            // Requests the front camera for a selfie.
            params.setUseFront(true);
            params.setAspect(new int[]{2});
            mCameraPreview = new CameraPreview(this, params);
            // The preview fills the container.
            mCameraPreviewContainer.addView(mCameraPreview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public boolean isPicturePreviewShown() {
        // The presenter uses this visibility to decide between hiding the panel and leaving the
        // screen, and to block the shutter.
        return mPicturePreviewPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void takePicture() {
        // Does nothing if showCameraPreview has not created a preview yet.
        if (mCameraPreview != null) {
            mCameraPreview.takePicture(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    if (mDefaultPresenter != null) {
                        // Raw captured bytes are handed to the presenter, which decodes them and
                        // drives the preview panel.
                        mDefaultPresenter.onPictureTaken(data);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    @Override
    public void showPicturePreview(@Nullable Bitmap value, final byte[] data) {
        // The panel becomes visible even when value is null; the presenter does this first with
        // (null, null) as an empty panel while decoding.
        mPicturePreviewPanel.setVisibility(View.VISIBLE);

        BitmapDrawable drawable = null;
        if (value != null) {
            drawable = new BitmapDrawable(getResources(), value);
        }
        // A null drawable clears the image view.
        mPicturePreview.setImageDrawable(drawable);
        mPicturePreviewAttacher.update();

        // The listener is replaced on each call so that it captures the current data; while data
        // is null, confirm clicks do nothing.
        mActionConfirmPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null && mDefaultPresenter != null) {
                    mDefaultPresenter.onConfirmPictureClick(data);
                }
            }
        });

        // The close button on the panel goes through onBackClick, which hides the panel because
        // the panel is shown.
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
        mPicturePreviewPanel.setVisibility(View.GONE);
        mPicturePreview.setImageDrawable(null);
        mPicturePreviewAttacher.update();

        // Listeners are cleared so that bytes from a dismissed shot cannot be confirmed later.
        mActionConfirmPicture.setOnClickListener(null);
        mActionConfirmClose.setOnClickListener(null);
    }

    @Override
    public void finishWithImagePath(String imagePath) {
        Intent intent = new Intent();
        // The saved file path is returned under "extra.PHOTO_URL" for both the caller's result and
        // the PendingIntent.
        intent.putExtra("extra.PHOTO_URL", imagePath);
        setResult(RESULT_OK, intent);
        sendPendingIntent(intent);
        finish();
    }

    private void sendPendingIntent(Intent intent) {
        // Read from the launching intent; when the extra is absent, no send happens.
        PendingIntent pendingIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT);
        if (pendingIntent != null) {
            try {
                // Sends the PendingIntent with the result intent as fill-in data; if it was
                // cancelled, the exception is printed and finish still runs.
                pendingIntent.send(this, 0, intent);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }
}
