/*
 * Binds one FeedPresenterPhotoPickerBucket.BucketInfo to an album row. The row shows a
 * name-and-count label and a square thumbnail of the bucket's first image. A click, accepted only
 * when SimpleEventTag.mark returns true, sends the entry to
 * PhotoPickerActivity.onBucketItemSelected through the FeedAdapter's FeedFragment and its
 * activity. Views and thumbnail size are resolved once in the constructor, and update reruns on
 * every bind.
 */
package com.milera.huawo.module.photopicker.bucket;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.DisplayUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.module.photopicker.PhotoPickerActivity;

public class ViewHolderPhotoPickerBucket extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderPhotoPickerBucket";

    public static ViewHolderPhotoPickerBucket create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPhotoPickerBucket(groupAdapter, inflater, parent, R.layout.zcool_hw_module_photopickerbucket_view_holder);
    }

    /**
     * The click gate is per holder, so rows do not throttle each other.
     */
    private EventTag mClickEvent = EventTag.newTag();
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);

    private View mThumb;
    private TextView mBucket;
    private final int mThumbSize;

    public ViewHolderPhotoPickerBucket(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        // Both views are looked up once and reused across rebinds.
        mThumb = ViewUtil.findViewByID(itemView, R.id.thumb);
        mBucket = ViewUtil.findViewByID(itemView, R.id.bucket);
        // Example: a 720-pixel-wide screen requests 180 x 180 thumbnails. Integer division drops
        // any remainder.
        mThumbSize = DisplayUtil.getScreenRealSize().x / 4;
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);
        // The adapter must bind only BucketInfo objects here, or the cast throws
        // ClassCastException.
        final FeedPresenterPhotoPickerBucket.BucketInfo item = (FeedPresenterPhotoPickerBucket.BucketInfo) object;

        // The listener is rebuilt each bind so a recycled row reports the entry it now shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    onItemClick(item);
                }
            }
        });

        // A null name marks the all-images entry the presenter builds first. It gets the fixed
        // label 相机胶卷 with the count, so size 120 shows "相机胶卷 (120)". Named buckets show, for
        // example, "Screenshots (8)".
        if (item.name == null) {
            mBucket.setText("相机胶卷 (" + item.size + ")");
        } else {
            mBucket.setText(item.name + " (" + item.size + ")");
        }
        // thumb is the local path of the bucket's first image, loaded at quarter-screen size.
        SimpleDraweeViewHelper.setImageURI(mThumb, "file://" + item.thumb, false, null, mThumbSize, mThumbSize);
    }

    private void onItemClick(FeedPresenterPhotoPickerBucket.BucketInfo item) {
        CommonLog.d(TAG + " onItemClick item " + item.name);
        // The selection is dropped when the adapter is not a FeedAdapter, or the fragment is null,
        // paused or unavailable. It is also dropped when the host activity is not a
        // PhotoPickerActivity.
        if (groupAdapter instanceof FeedAdapter) {
            FeedFragment feedFragment = ((FeedAdapter) groupAdapter).getFeedFragment();
            if (feedFragment != null
                    && !feedFragment.isPaused()
                    && feedFragment.isAvailable()) {
                Activity activity = SystemUtil.getActivityFromFragment(feedFragment);
                if (activity instanceof PhotoPickerActivity) {
                    ((PhotoPickerActivity) activity).onBucketItemSelected(item);
                }
            }
        }
    }

}
