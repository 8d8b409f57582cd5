/*
 * Binds one MediaUtil.ImageInfo to a grid cell and loads the image's local file as a square
 * thumbnail. A click, accepted only when SimpleEventTag.mark returns true, hands the item to the
 * PhotoPickerActivity. The click reaches that activity through the FeedAdapter, its FeedFragment
 * and the fragment's activity. It is dropped if any link is missing or the fragment is paused or
 * unavailable.
 */
package com.milera.huawo.module.photopicker;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.milera.huawo.util.MediaUtil;

public class ViewHolderPhotoPicker extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderPhotoPicker";

    /**
     * Every holder made here uses the photo cell layout.
     */
    public static ViewHolderPhotoPicker create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPhotoPicker(groupAdapter, inflater, parent, R.layout.zcool_hw_module_photopicker_view_holder);
    }

    /**
     * The click gate is kept per holder, so each cell throttles its own clicks.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedPhoto;
    private final int mThumbSize;

    public ViewHolderPhotoPicker(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        // Looked up once per holder and reused on every rebind.
        mFeedPhoto = ViewUtil.findViewByID(itemView, R.id.feed_photo);

        // Example: a 1080-pixel-wide screen gives 270 x 270, one of the four grid columns. Integer
        // division drops any remainder.
        mThumbSize = DisplayUtil.getScreenRealSize().x / 4;
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);
        // The adapter must bind only ImageInfo objects to this holder, or the cast throws
        // ClassCastException.
        final MediaUtil.ImageInfo item = ((MediaUtil.ImageInfo) object);

        // The listener is replaced on each bind so it captures the item now shown, not one from a
        // recycled position.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    onItemClick(item);
                }
            }
        });

        // item.data is used as a local file path and turned into a file URI.
        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, "file://" + item.data, false, null, mThumbSize, mThumbSize);
    }

    private void onItemClick(MediaUtil.ImageInfo item) {
        CommonLog.d(TAG + " onItemClick item " + item.data);
        // Each guard silently drops the click if its condition fails.
        if (groupAdapter instanceof FeedAdapter) {
            FeedFragment feedFragment = ((FeedAdapter) groupAdapter).getFeedFragment();
            if (feedFragment != null
                    && !feedFragment.isPaused()
                    && feedFragment.isAvailable()) {
                Activity activity = SystemUtil.getActivityFromFragment(feedFragment);
                if (activity instanceof PhotoPickerActivity) {
                    ((PhotoPickerActivity) activity).onPhotoItemSelected(item);
                }
            }
        }
    }

}
