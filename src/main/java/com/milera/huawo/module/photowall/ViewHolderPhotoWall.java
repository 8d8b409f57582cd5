/*
 * Shows one photo cell of the wall and forwards taps to the hosting PhotoWallActivity. update
 * binds a Drawing's photo, sized as a 3x4 half-screen-width image, and installs a click listener.
 * A tap must pass a per-holder event tag. It then goes through adapter, feed fragment and
 * activity, and stops silently at any step that does not match.
 */
package com.milera.huawo.module.photowall;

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
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;

public class ViewHolderPhotoWall extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderPhotoWall";

    public static ViewHolderPhotoWall create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPhotoWall(groupAdapter, inflater, parent, R.layout.zcool_hw_module_photowall_view_holder);
    }

    /**
     * Each holder owns its tag, so the gate built with 500L limits repeated taps on this cell
     * only, not across cells.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedPhoto;

    public ViewHolderPhotoWall(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        mFeedPhoto = ViewUtil.findViewByID(itemView, R.id.feed_photo);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // The adapter creates this holder only for Drawing items in the photo group, so the cast
        // holds for those items.
        final Drawing item = (Drawing) object;

        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows, not an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    onItemClick(item);
                }
            }
        });

        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

    }

    private void onItemClick(Drawing item) {
        CommonLog.d(TAG + " onItemClick item " + item.getPhotoUrl());

        // A tap is passed on only when the adapter is a FeedAdapter that still has its fragment.
        if (groupAdapter instanceof FeedAdapter) {
            FeedFragment fragment = ((FeedAdapter) groupAdapter).getFeedFragment();
            // Taps are ignored while the fragment is paused or unavailable, so no confirm screen
            // opens from a page in the background.
            if (fragment != null
                    && !fragment.isPaused()
                    && fragment.isAvailable()) {
                Activity activity = SystemUtil.getActivityFromFragment(fragment);
                // Only PhotoWallActivity handles the selection; in any other host activity the tap
                // does nothing.
                if (activity instanceof PhotoWallActivity) {
                    ((PhotoWallActivity) activity).onPhotoItemSelected(item);
                }
            }
        }

    }

}
