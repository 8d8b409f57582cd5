/*
 * Extends the small-divider feed adapter with one photo group. Items in group
 * GROUP_MASTER_PHOTOWALL that are Drawing objects get ITEM_VIEW_TYPE_PHOTO, and
 * ViewHolderPhotoWall inflates them. Other groups and view types fall through to the parent
 * adapter. Every item gets the same DP_1 inset on all four sides.
 */
package com.milera.huawo.module.photowall;

import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;

public class FeedAdapterPhotoWall extends FeedAdapterDividerSmall {

    public static final int GROUP_MASTER_PHOTOWALL = 500;

    public static final int ITEM_VIEW_TYPE_PHOTO = 1;

    private final LayoutInflater mLayoutInflater;

    public FeedAdapterPhotoWall(SparseArrayCompat groupContentList, RecyclerView recyclerView) {
        super(groupContentList, recyclerView);
        mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
    }


    @Override
    public boolean hasMasterContent() {
        // Master content counts as present only when the photo group holds at least one item,
        // whatever other groups contain.
        return getGroupItemCount(GROUP_MASTER_PHOTOWALL) > 0;
    }

    @Override
    public int getGroupItemViewType(int position, int group, int positionInGroup) {
        switch (group) {
            case GROUP_MASTER_PHOTOWALL: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof Drawing) {
                    return ITEM_VIEW_TYPE_PHOTO;
                }

                // 未知的 group 下 item
                return 1000;
            }
        }

        return super.getGroupItemViewType(position, group, positionInGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_VIEW_TYPE_PHOTO:
                return ViewHolderPhotoWall.create(this, mLayoutInflater, parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void getMultiDividerItemOffsets(Rect outRect, int position) {
        // Position is ignored: each item gets the same DP_1 inset on every side, so no column
        // needs special handling at the grid edges.
        outRect.set(DP_1, DP_1, DP_1, DP_1);
    }
}
