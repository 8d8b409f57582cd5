/*
 * Lets the user crop an image given as the intent's data URI and returns the cropped result as a
 * new URI. Callers build the launch intent with getIntent, which stores the URI and an aspect
 * ratio type. onCreate finishes at once when no URI is given; otherwise it loads the image into
 * the crop view. Confirm crops, saves the bitmap to the media store and returns its URI, while
 * cancel returns RESULT_CANCELED with no data.
 */
package cn.com.milera.huawo.gui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.presenter.PresenterBase;

import com.lyft.android.scissors.CropView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends ActivityBase {

    public static final String IMAGE_PATH = "image_path";
    public static final int REQUEST_CROP = 220;
    public static final int ASPECT_RATIO_TYPE_AVATAR=48;
    public static final int ASPECT_RATIO_TYPE_BACKGROUND=54;
    protected static final String ASPECT_RATIO_TAG = "aspect_ratio";
    private CropView cropView;
    private View confirmButton;
    private View cancelButton;

    /**
     * The URI goes into the intent data, which onCreate reads, and the ratio type under
     * ASPECT_RATIO_TAG.
     */
    public static Intent getIntent(Context context, int aspectRatioType, Uri imageUri) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(imageUri);
        intent.putExtra(ASPECT_RATIO_TAG, aspectRatioType);
        return intent;
    }

    @Override
    public int getMyContentViewResourceId() {
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri imageUri = getIntent().getData();
        // Without an image there is nothing to crop, so the activity closes before any layout is
        // set; the return stops the setup below.
        if (imageUri != null) {
            Log.d("ImageURI", imageUri.toString());
        } else {
            finish();
            return;
        }

        setContentView(R.layout.activity_crop_image_avatar);
        confirmButton = findViewById(R.id.textView_button_ok);
        cancelButton = findViewById(R.id.textView_button_cancel);
        cropView = (CropView) findViewById(R.id.crop_view);
        // Scales the image to fit within the window size while keeping its proportions, so the
        // loaded bitmap is no larger than the screen needs.
        Picasso.with(CropImageActivity.this).load(imageUri).resize(getWindowWidth(), getWindowHeight()).centerInside().into(cropView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bitmap = cropView.crop();
                // A failed crop leaves the screen open so the user can try again.
                if (bitmap == null) {
                    return;
                }
                Uri imageUri = getImageUri(CropImageActivity.this, bitmap);
                Intent intent = new Intent();
                intent.setData(imageUri);
                // RESULT_OK is sent only when saving produced a URI; otherwise the result is
                // cancelled and the intent carries null data.
                setResult(imageUri != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);

                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });


    }

    @Override
    public void initializeView(Bundle savedInstance) {

    }

    @Override
    protected PresenterBase getPresenter() {
        return null;
    }

    @Override
    protected void resumePresenter() {

    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // insertImage stores the bitmap as a new media store entry titled "temp" and returns its
        // URI as a string, or null if the insert fails; each confirm adds another entry.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "temp", null);
        return path == null ? null : Uri.parse(path);
    }
}
