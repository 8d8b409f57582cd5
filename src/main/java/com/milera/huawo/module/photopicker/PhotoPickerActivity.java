/*
 * Hosts the photo picker: a content area showing one bucket's image feed, and an overlay listing
 * buckets that is toggled from the toolbar title. Clicks go to PhotoPickerPresenter, which calls
 * back into showOptions, hideOptions, showOptionsText and showBucketContent. A picked image goes
 * to the confirm screen and then, unless the uncrop flag was set, to the crop screen; a camera
 * capture skips both. The step that ends the flow sets RESULT_OK with the path under
 * "extra.PHOTO_URL", sends the same result through the optional launch PendingIntent, and
 * finishes.
 */
package com.milera.huawo.module.photopicker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.photocamera.PhotoCameraActivity;
import com.milera.huawo.module.photocrop.PhotoCropActivity;
import com.milera.huawo.module.photopicker.bucket.FeedAdapterPhotoPickerBucket;
import com.milera.huawo.module.photopicker.bucket.FeedPresenterPhotoPickerBucket;
import com.milera.huawo.module.photopicker.confirm.PhotoPickerConfirmActivity;
import com.milera.huawo.util.MediaUtil;

public class PhotoPickerActivity extends BaseActivity implements PhotoPickerView {

    /**
     * The request codes let onActivityResult tell which child screen returned: confirm, crop or
     * camera.
     */
    private static final int REQUEST_CODE_PHOTO_PICKER_CONFIRM = 1;
    private static final int REQUEST_CODE_PHOTO_CROP_CONFIRM = 2;
    private static final int REQUEST_CODE_CAMERA_RESULT = 3;

    /**
     * With uncrop set to true, a confirmed photo is returned as it is, without the crop step.
     */
    public static Intent startIntent(Context context, boolean uncrop) {
        Intent starter = new Intent(context, PhotoPickerActivity.class);
        starter.putExtra("extras.UNCROP", uncrop);
        return starter;
    }

    /**
     * This variant leaves the uncrop flag unset, so onCreate reads false and confirmed photos go
     * through cropping; the result is also sent through the pending intent.
     */
    public static Intent startIntent(Context context, PendingIntent pendingIntent) {
        Intent starter = new Intent(context, PhotoPickerActivity.class);
        starter.putExtra("extra.PENDING_INTENT", pendingIntent);
        return starter;
    }

    private static final String TAG = "PhotoPickerActivity";

    private boolean mUncrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUncrop = getIntent().getBooleanExtra("extras.UNCROP", false);

        setContentView(R.layout.zcool_hw_module_photopicker_activity);

        // The toolbar title doubles as the options toggle: its text names the current bucket, and
        // its selected state records whether the bucket overlay is shown.
        mToolbarAdapter = new ToolbarOptionsAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setOptions("相机胶卷");
        mToolbarAdapter.setOptionsSelected(false);
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });
        mToolbarAdapter.setOnOptionsClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onOptionsClick();
                }
            }
        });

        mDefaultPresenter = addAutoCloseRef(new PhotoPickerPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    private ToolbarOptionsAdapter mToolbarAdapter;

    private PhotoPickerPresenter mDefaultPresenter;

    @Override
    public void showOptions() {
        // Skipped while paused; the title is selected only after this check, so isOptionsShown
        // stays in step with the overlay.
        if (isPaused()) {
            return;
        }

        if (mToolbarAdapter != null) {
            mToolbarAdapter.setOptionsSelected(true);

            FragmentManager fm = getSupportFragmentManager();
            Fragment existed = fm.findFragmentById(R.id.zcool_hw_content_overlay);
            // The bucket list is added only when the overlay container is empty.
            // commitNowAllowingStateLoss commits at once, so a later findFragmentById sees the
            // fragment, and it does not fail after state has been saved.
            if (existed == null) {
                fm.beginTransaction()
                        .replace(R.id.zcool_hw_content_overlay, FeedFragment.newInstance(FeedPresenterPhotoPickerBucket.class,
                                new Extras.Builder().putString("extra.FEED_ADAPTER_CLASS", FeedAdapterPhotoPickerBucket.class.getName())
                                        .build()
                        ))
                        .commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void hideOptions() {
        if (isPaused()) {
            return;
        }

        if (mToolbarAdapter != null) {
            mToolbarAdapter.setOptionsSelected(false);

            FragmentManager fm = getSupportFragmentManager();
            Fragment existed = fm.findFragmentById(R.id.zcool_hw_content_overlay);
            // Only an existing overlay is removed, so calling this with nothing shown just
            // deselects the title.
            if (existed != null) {
                fm.beginTransaction()
                        .remove(existed)
                        .commitNowAllowingStateLoss();
            }
        }
    }

    @Override
    public void showOptionsText(String text) {
        // Null falls back to the default label, the same text set in onCreate.
        if (text == null) {
            text = "相机胶卷";
        }
        if (mToolbarAdapter != null) {
            mToolbarAdapter.setOptions(text);
        }
    }

    @Override
    public void showBucketContent(String bucketName) {
        if (isPaused()) {
            return;
        }

        // The tag carries the bucket name, e.g. "photopicker_activity_null" for all images. The
        // feed is replaced only when no fragment has that tag, so choosing the bucket already
        // shown keeps its loaded list, while replace drops the previous bucket's fragment.
        String tag = "photopicker_activity_" + bucketName;
        FragmentManager fm = getSupportFragmentManager();
        Fragment existed = fm.findFragmentByTag(tag);
        if (existed == null) {
            fm.beginTransaction()
                    .replace(R.id.zcool_hw_content, FeedFragment.newInstance(FeedPresenterPhotoPicker.class,
                            new Extras.Builder().putString("extra.FEED_ADAPTER_CLASS", FeedAdapterPhotoPicker.class.getName())
                                    .putString("extra.FEED_RECYCLER_INIT_CLASS", PhotoPickerRecyclerInit.class.getName())
                                    .putString("extra.BUCKET_NAME", bucketName).build()
                    ), tag)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isOptionsShown() {
        return mToolbarAdapter != null && mToolbarAdapter.isOptionsSelected();
    }

    /**
     * Calls super.onBackPressed directly, because this class's onBackPressed routes back to the
     * presenter; calling it here would loop instead of closing the screen.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    public void onCameraStarterClick() {
        Intent intent = PhotoCameraActivity.startIntent(this);
        // The camera result returns under REQUEST_CODE_CAMERA_RESULT and ends the flow with no
        // confirm or crop step.
        startActivityForResult(intent, REQUEST_CODE_CAMERA_RESULT);
    }

    public void onPhotoItemSelected(MediaUtil.ImageInfo imageInfo) {
        if (imageInfo == null) {
            CommonLog.d(TAG + " onPhotoItemSelected ImageInfo item is null");
        } else {
            if (TextUtils.isEmpty(imageInfo.data)) {
                CommonLog.d(TAG + " onPhotoItemSelected ImageInfo item's data is empty");
            } else {
                CommonLog.d(TAG + " onPhotoItemSelected " + imageInfo.data);
                Intent intent = PhotoPickerConfirmActivity.startIntent(this, "file://" + imageInfo.data);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKER_CONFIRM);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PHOTO_PICKER_CONFIRM) {
            if (resultCode == RESULT_OK) {
                String photo = data.getStringExtra("extra.PHOTO_URL");
                CommonLog.d(TAG + " onActivityResult confirm photo " + photo);
                // In uncrop mode the confirmed photo ends the flow; otherwise it is passed to
                // PhotoCropActivity, and the flow resumes under REQUEST_CODE_PHOTO_CROP_CONFIRM.
                if (mUncrop) {
                    Intent result = new Intent();
                    result.putExtra("extra.PHOTO_URL", photo);
                    setResult(RESULT_OK, result);
                    sendPendingIntent(result);
                    finish();
                } else {
                    Intent intent = PhotoCropActivity.startIntent(this, photo);
                    startActivityForResult(intent, REQUEST_CODE_PHOTO_CROP_CONFIRM);
                }
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_CROP_CONFIRM) {
            // A canceled crop leaves the picker open, so another photo can be chosen.
            if (resultCode == RESULT_OK) {
                String photo = data.getStringExtra("extra.PHOTO_URL");
                CommonLog.d(TAG + " onActivityResult confirm photo crop " + photo);
                Intent result = new Intent();
                result.putExtra("extra.PHOTO_URL", photo);
                setResult(RESULT_OK, result);
                sendPendingIntent(result);
                finish();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_RESULT) {
            if (resultCode == RESULT_OK) {
                String photo = data.getStringExtra("extra.PHOTO_URL");
                CommonLog.d(TAG + " onActivityResult camera result " + photo);
                Intent result = new Intent();
                result.putExtra("extra.PHOTO_URL", photo);
                setResult(RESULT_OK, result);
                sendPendingIntent(result);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the result through the PendingIntent given to startIntent, if there is one. send fills
     * the result intent's extras into the pending intent's own intent, and a canceled pending
     * intent is only logged.
     */
    private void sendPendingIntent(Intent result) {
        Intent intent = getIntent();
        PendingIntent pendingIntent = intent.getParcelableExtra("extra.PENDING_INTENT");
        if (pendingIntent != null) {
            try {
                pendingIntent.send(this, 0, result);
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the toolbar title TextView, found once in the constructor. Its text, selected state
     * and click listener serve as the options label, the toggle state and the toggle handler.
     */
    private class ToolbarOptionsAdapter extends ToolbarAdapter {
        private TextView mTitle;

        public ToolbarOptionsAdapter(Toolbar.Host host) {
            super(host);
            mTitle = (TextView) findViewByID(R.id.toolbar_title);
        }

        private void setOptionsSelected(boolean selected) {
            mTitle.setSelected(selected);
        }

        private void setOptions(String text) {
            mTitle.setText(text);
        }

        private boolean isOptionsSelected() {
            return mTitle.isSelected();
        }

        private void setOnOptionsClickListener(View.OnClickListener listener) {
            mTitle.setOnClickListener(listener);
        }
    }

    /**
     * The bucket choice goes through the presenter, which hides the overlay and swaps the content
     * feed.
     */
    public void onBucketItemSelected(FeedPresenterPhotoPickerBucket.BucketInfo item) {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.changeToBucket(item);
        }
    }

}
