/*
 * Configures a RecyclerView as a four-column grid. It sets the background and fixed size, installs
 * a GridLayoutManager whose span lookup asks the adapter which group each position belongs to, and
 * adds a divider decoration. The lookup reads the adapter at layout time, so a
 * RecyclerViewGroupAdapter must be attached before the grid lays out.
 */
package com.milera.huawo.module.photopicker;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.recyclerview.RecyclerMultiDividerDecoration;

/**
 * Sets up the photo picker grid: 4 columns, where GROUP_MORE rows span the full width.
 */
public class PhotoPickerRecyclerInit {
    private static final String TAG = "PhotoPickerRecyclerInit";

    public static void setDefaultInitParams(final RecyclerView recyclerView) {
        CommonLog.d(TAG + " setDefaultInitParams");
        // A null view returns before any setup happens.
        if (recyclerView == null) {
            return;
        }
        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
        // Fixed size lets RecyclerView skip re-measuring itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        // The 4 here must agree with the 4 returned for full-width rows below.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 4);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The cast and lookup run on every layout query. A different adapter type throws
                // ClassCastException. Index 0 of the returned array is the group.
                RecyclerViewGroupAdapter adapter = (RecyclerViewGroupAdapter) recyclerView.getAdapter();
                int[] positions = adapter.getGroupAndPosition(position);
                if (positions != null && positions[0] == FeedAdapter.GROUP_MORE) {
                    return 4;
                }
                return 1;
            }

            @Override
            public int getSpanIndex(int position, int spanCount) {
                RecyclerViewGroupAdapter adapter = (RecyclerViewGroupAdapter) recyclerView.getAdapter();
                int[] positions = adapter.getGroupAndPosition(position);
                if (positions != null && positions[0] == FeedAdapter.GROUP_MORE) {
                    // Example: three photos then a GROUP_MORE row. The photos take columns 0, 1
                    // and 2. The footer reports index 0 with span 4, so it wraps onto its own row.
                    return 0;
                } else {
                    // Any other row's column follows from the span sizes of the items before it,
                    // so a full-width row restarts the count at column 0.
                    return super.getSpanIndex(position, spanCount);
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerMultiDividerDecoration());
    }

}
