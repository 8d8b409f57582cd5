/*
 * Hosts the photo wall. It holds a toolbar titled for choosing one photo, and a FeedFragment
 * configured with the photo-wall presenter, adapter and recycler setup. A PhotoWallPresenter
 * handles back. Back from the toolbar or the system goes through that presenter, which calls
 * dispatchBack to perform the real back. A picked photo opens the confirm screen for a result. A
 * confirmed photo is passed to the doodle screen by id and URL, and then this screen finishes.
 */
package com.milera.huawo.module.photowall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.milera.app.BaseActivity;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.toolbar.Toolbar;
import com.milera.huawo.ext.toolbar.ToolbarAdapter;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.photowall.confirm.PhotoWallConfirmActivity;

public class PhotoWallActivity extends BaseActivity implements PhotoWallView {

    private static final String TAG = "PhotoWallActivity";

    private static final int REQUEST_CODE_CONFIRM = 1;

    private ToolbarAdapter mToolbarAdapter;
    private PhotoWallPresenter mDefaultPresenter;

    public static Intent startIntent(Context context) {
        Intent starter = new Intent(context, PhotoWallActivity.class);
        return starter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zcool_hw_module_photowall_activity);

        mToolbarAdapter = new ToolbarAdapter(new Toolbar.ActivityHost(this));
        mToolbarAdapter.setTitle("选择一张照片");
        mToolbarAdapter.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        final String tag = "photowall_activity";
        // The lookup by tag stops a second fragment from being added when the activity is
        // recreated and the fragment manager has restored the old one.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragmentManager.beginTransaction().replace(
                    R.id.zcool_hw_content,
                    FeedFragment.newInstance(FeedPresenterPhotoWall.class, new Extras.Builder()
                            .putString("extra.FEED_ADAPTER_CLASS", FeedAdapterPhotoWall.class.getName())
                            .putString("extra.FEED_RECYCLER_INIT_CLASS", PhotoWallRecyclerInit.class.getName())
                            .build()
                    ), tag).commit();
        }

        mDefaultPresenter = addAutoCloseRef(new PhotoWallPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    /**
     * Called by the presenter. It calls the base onBackPressed directly, because the override
     * below would send the back press to the presenter again.
     */
    @Override
    public boolean dispatchBack() {
        // 调用父类的回退方法
        super.onBackPressed();
        return true;
    }

    /**
     * System back is routed through the presenter, so it passes the same event-tag check as the
     * toolbar back button.
     */
    @Override
    public void onBackPressed() {
        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * Reached from a tapped photo cell. It ignores a null item, a missing Photo, or a photo id of
     * 0 or less, and logs which check failed.
     */
    public void onPhotoItemSelected(Drawing item) {
        if (item == null) {
            CommonLog.d(TAG + " onPhotoItemSelected drawing item is null");
            return;
        }
        if (item.Photo == null) {
            CommonLog.d(TAG + " onPhotoItemSelected drawing item's Photo is null");
            return;
        }
        if (item.Photo.id <= 0) {
            CommonLog.d(TAG + " onPhotoItemSelected drawing item's Photo's id is invalid");
            return;
        }
        CommonLog.d(TAG + " onPhotoItemSelected " + item.getPhotoUrl());
        // The photo object goes to the confirm screen. Its answer comes back in onActivityResult
        // under REQUEST_CODE_CONFIRM.
        startActivityForResult(PhotoWallConfirmActivity.startIntent(this, item.Photo), REQUEST_CODE_CONFIRM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CONFIRM: {
                // Any result other than OK, such as a cancel, leaves the user on the wall. On OK,
                // data must carry the photo id and URL, and a missing id arrives as -1.
                if (resultCode == RESULT_OK) {
                    int photoId = data.getIntExtra("extra.PHOTO_ID", -1);
                    String photoUrl = data.getStringExtra("extra.PHOTO_URL");
                    startActivity(DrawingDoodleActivity.startIntent(this, photoId, photoUrl));
                    // Finishing removes the wall from the back stack, so back from the doodle
                    // screen does not return here.
                    finish();
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
