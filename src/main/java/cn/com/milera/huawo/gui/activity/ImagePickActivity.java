/*
 * The activity has no presenter and runs as a chain of results: initializeView opens the menu at
 * once, the chosen item starts the camera or the gallery, onActivityResult sends either picture on
 * to cropping, and the crop's answer is downsampled and written to a file. The camera's output uri
 * is the only state carried from one step to the next. It is kept in the saved instance state, so
 * the chain can go on if the activity is recreated while another app is in front.
 */
package cn.com.milera.huawo.gui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.gui.widget.TakePhotoPopUpMenu;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.util.FilePickUtils;
import cn.com.milera.huawo.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a picture: a bottom menu offers the camera or the gallery, the picture is cropped
 * (CropImageActivity), scaled down towards the asked size and saved. The result carries the saved
 * file's path under "image_path"; cancelling any step returns RESULT_CANCELED and a picture that
 * cannot be read RESULT_FIRST_USER.
 */
public class ImagePickActivity extends ActivityBase {

    private static final String WIDTH_TAG = "width";
    private static final String HEIGHT_TAG = "height";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final String CAMERA_URI_TAG = "camera_uri";

    private Uri mCameraUri;

    /**
     * Callers start the returned intent with startActivityForResult. Width and height are only
     * read at the last step, as the target size of the downsampling; a missing extra reads as 0.
     */
    public static Intent getIntent(Context context, int width, int height) {
        Intent intent = new Intent(context, ImagePickActivity.class);
        intent.putExtra(WIDTH_TAG, width);
        intent.putExtra(HEIGHT_TAG, height);
        return intent;
    }

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_image_pick;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        // The menu is anchored to the window's decor view, so it opens over the whole screen as
        // soon as the view is built. Cancelling it ends the activity with RESULT_CANCELED and no
        // picture.
        TakePhotoPopUpMenu menu = new TakePhotoPopUpMenu(this, getWindow().getDecorView());
        menu.setOnCancelListener(new TakePhotoPopUpMenu.OnCancelListener() {
            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Position 0 is the first string, the camera; any other position opens the gallery.
        menu.popUpMenuRes(new ArrayList<>(Arrays.asList(R.string.image_pick_camera, R.string.image_pick_gallery)),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            // The current time in milliseconds gives each capture its own file in
                            // the external cache directory. The camera app writes the full picture
                            // to this uri, and the crop step later reads it from there.
                            mCameraUri = Uri.fromFile(new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg"));
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                    .putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri), REQUEST_CAMERA);
                        } else {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                        }
                    }
                });
    }

    @Override
    protected PresenterBase getPresenter() {
        // Everything happens in this activity's callbacks, so it has no presenter to return or
        // resume.
        return null;
    }

    @Override
    protected void resumePresenter() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without this, a recreation while the camera is open would bring the camera result back
        // with mCameraUri null, and the crop would get no picture.
        outState.putParcelable(CAMERA_URI_TAG, mCameraUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraUri = savedInstanceState.getParcelable(CAMERA_URI_TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK from any step cancels the whole pick, whether it comes
        // from the camera, the gallery or the crop.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera result's data is not read here. The picture is taken from the uri the
            // camera was told to write to.
            startActivityForResult(CropImageActivity.getIntent(this, CropImageActivity.ASPECT_RATIO_TYPE_AVATAR, mCameraUri), CropImageActivity.REQUEST_CROP);
        } else if (requestCode == REQUEST_GALLERY) {
            // The gallery returns the chosen picture's uri in the result data.
            startActivityForResult(CropImageActivity.getIntent(this, CropImageActivity.ASPECT_RATIO_TYPE_AVATAR, data.getData()), CropImageActivity.REQUEST_CROP);
        } else if (requestCode == CropImageActivity.REQUEST_CROP) {
            // The cropped picture's uri comes back in the crop result's data. It is decoded
            // downsampled towards the width and height extras.
            Bitmap bitmap = ImageUtil.getDownsampledBitmap(this, data.getData(),
                    getIntent().getIntExtra(WIDTH_TAG, 0), getIntent().getIntExtra(HEIGHT_TAG, 0));
            try {
                // The saved file's path goes back under CropImageActivity.IMAGE_PATH. If saving
                // throws, the caller gets RESULT_FIRST_USER and no path.
                setResult(RESULT_OK, new Intent().putExtra(CropImageActivity.IMAGE_PATH, FilePickUtils.saveBitMap(this, bitmap)));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(RESULT_FIRST_USER);
            }
            // finish runs after either outcome, so whichever result was set just above is the one
            // delivered.
            finish();
        }
    }
}
