/*
 * Adds one row type to the small-divider feed adapter. BucketInfo items in the master group get
 * ITEM_VIEW_TYPE_BUCKET and a ViewHolderPhotoPickerBucket; any other group or item falls back to
 * the parent's view type and holder.
 */
package com.milera.huawo.module.photopicker.bucket;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;

/**
 * The bucket list of the photo picker: the master group holds BucketInfo rows.
 */
public class FeedAdapterPhotoPickerBucket extends FeedAdapterDividerSmall {

    /**
     * This group id is read both by the view-type check and by hasMasterContent.
     */
    public static final int GROUP_MASTER_PHOTOPICKER_BUCKET = 500;

    public static final int ITEM_VIEW_TYPE_BUCKET = 1;

    private final LayoutInflater mLayoutInflater;

    public FeedAdapterPhotoPickerBucket(SparseArrayCompat savedInstanceList, RecyclerView recyclerView) {
        super(savedInstanceList, recyclerView);
        mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
    }

    @Override
    public boolean hasMasterContent() {
        // A single bucket in the group is enough to count as master content.
        return getGroupItemCount(GROUP_MASTER_PHOTOPICKER_BUCKET) > 0;
    }

    @Override
    public int getGroupItemViewType(int position, int groupID, int positionInGroup) {
        // Both the group and the item class must match, so a non-bucket item placed in the master
        // group still gets the parent's view type.
        if (groupID == GROUP_MASTER_PHOTOPICKER_BUCKET
                && getGroupItem(groupID, positionInGroup) instanceof FeedPresenterPhotoPickerBucket.BucketInfo) {
            return ITEM_VIEW_TYPE_BUCKET;
        }
        return super.getGroupItemViewType(position, groupID, positionInGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_BUCKET) {
            return ViewHolderPhotoPickerBucket.create(this, mLayoutInflater, parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

}
