/*
 * A grid cell that starts the camera. Its click, accepted only when SimpleEventTag.mark returns
 * true, reaches PhotoPickerActivity.onCameraStarterClick through the FeedAdapter's FeedFragment
 * and that fragment's activity. The cell binds no data, so all setup happens in the constructor.
 */
package com.milera.huawo.module.photopicker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;

public class ViewHolderPhotoPickerCamera extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderPhotoPickerCamera";

    public static ViewHolderPhotoPickerCamera create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPhotoPickerCamera(groupAdapter, inflater, parent, R.layout.zcool_hw_module_photopicker_camera_view_holder);
    }

    /**
     * The click gate is held per holder, with its own event tag.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();

    public ViewHolderPhotoPickerCamera(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
        // The listener is set once here rather than in update because the cell shows no per-item
        // data, so it stays valid across rebinds.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    onItemClick(v.getContext());
                }
            }
        });
    }

    private void onItemClick(Context context) {
        CommonLog.d(TAG + " onItemClick");
        // The call is dropped when the adapter is not a FeedAdapter, or the fragment is null,
        // paused or unavailable. It is also dropped when the fragment's activity is not a
        // PhotoPickerActivity.
        if (groupAdapter instanceof FeedAdapter) {
            FeedFragment feedFragment = ((FeedAdapter) groupAdapter).getFeedFragment();
            if (feedFragment != null
                    && !feedFragment.isPaused()
                    && feedFragment.isAvailable()) {
                Activity activity = SystemUtil.getActivityFromFragment(feedFragment);
                if (activity instanceof PhotoPickerActivity) {
                    ((PhotoPickerActivity) activity).onCameraStarterClick();
                }
            }
        }
    }

}
