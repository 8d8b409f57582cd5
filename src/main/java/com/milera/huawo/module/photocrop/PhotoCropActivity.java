/*
 * Shows a local photo in a CropImageView locked to a 3:4 frame so the user can crop it. onCreate
 * turns the incoming URL into a path, decodes the bitmap, wires the toolbar back button and the
 * submit button, and then creates PhotoCropPresenter. Both buttons and the hardware back key go
 * through that presenter. On submit the presenter reads getCroppedImage, saves the bitmap and
 * calls finishCropped, which returns the new path under the same "extra.PHOTO_URL" key used for
 * input; on back it calls dispatchBack, which cancels.
 */
package com.milera.huawo.module.photocrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import cn.com.milera.huawo.R;

import com.edmodo.cropper.CropImageView;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.ViewUtil;
import com.naver.android.helloyako.imagecrop.util.BitmapLoadUtils;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.DisplayUtil;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;

public class PhotoCropActivity extends BaseActivity implements PhotoCropView {

    /**
     * Builds the launch intent; on RESULT_OK the caller gets the cropped photo's path back as an
     * extra under this same key.
     */
    public static Intent startIntent(Context context, String photoUrl) {
        Intent starter = new Intent(context, PhotoCropActivity.class);
        starter.putExtra("extra.PHOTO_URL", photoUrl);
        return starter;
    }

    private static final String TAG = "PhotoCropActivity";


    private String mPhotoUrl;
    private View mActionSubmit;
    private CropImageView mImageCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String photoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        if (photoUrl != null) {
            if (photoUrl.startsWith("file://")) {
                Uri uri = Uri.parse(photoUrl);
                photoUrl = uri.getPath();
            }
        }
        mPhotoUrl = photoUrl;
        CommonLog.d(TAG + " photo url " + mPhotoUrl);
        setContentView(R.layout.zcool_hw_module_photocrop_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("裁剪照片");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mImageCropView = ViewUtil.findViewByID(this, R.id.crop_image_view);
        Point displaySize = DisplayUtil.getScreenRealSize();
        mImageCropView.setImageBitmap(BitmapLoadUtils.decode(mPhotoUrl, displaySize.x, displaySize.y, true));
        mImageCropView.setAspectRatio(3, 4);
        mImageCropView.setFixedAspectRatio(true);
        mImageCropView.setGuidelines(2);

        mActionSubmit = ViewUtil.findViewByID(this, R.id.action_submit);
        mActionSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        mDefaultPresenter = addAutoCloseRef(new PhotoCropPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private ToolbarAdapter mToolbarAdapter;

    private PhotoCropPresenter mDefaultPresenter;

    /**
     * Sets RESULT_CANCELED and calls super.onBackPressed directly, because this class's own
     * onBackPressed routes to the presenter and would not close the screen.
     */
    @Override
    public boolean dispatchBack() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
        return true;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    @Override
    public Bitmap getCroppedImage() {
        // Any Throwable from cropping, out-of-memory errors included, is logged and turned into
        // null, which the presenter treats as nothing to submit.
        try {
            if (mImageCropView != null) {
                return mImageCropView.getCroppedImage();
            }
        } catch (Throwable e) {
            CommonLog.e(TAG + " getCroppedImage failed " + e);
        }
        return null;
    }

    @Override
    public void finishCropped(@NonNull String newPhoto) {
        Intent data = new Intent();
        data.putExtra("extra.PHOTO_URL", newPhoto);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The hardware back key goes through the presenter like the toolbar back button, so both pass
     * the presenter's click gate.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

}
