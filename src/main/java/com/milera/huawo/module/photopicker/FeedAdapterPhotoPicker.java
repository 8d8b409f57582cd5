/*
 * Adapts the photo picker feed. In the master group, MediaUtil.ImageInfo items become photo tiles
 * and any other item becomes a camera tile; each kind is built by its own view holder. Other
 * groups and view types fall back to the superclass. Every item gets the same small inset on all
 * sides.
 */
package com.milera.huawo.module.photopicker;

import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milera.huawo.ext.feed.FeedAdapterDividerSmall;
import com.milera.huawo.util.MediaUtil;

public class FeedAdapterPhotoPicker extends FeedAdapterDividerSmall {

    public static final int GROUP_MASTER_PHOTOPICKER = 500;

    /**
     * 图片.
     */
    public static final int ITEM_VIEW_TYPE_PHOTO = 1;

    /**
     * 拍摄视图.
     */
    public static final int ITEM_VIEW_TYPE_CAMERA = 2;

    private final LayoutInflater mLayoutInflater;

    public FeedAdapterPhotoPicker(SparseArrayCompat savedInstanceList, RecyclerView recyclerView) {
        super(savedInstanceList, recyclerView);
        mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
    }

    @Override
    public boolean hasMasterContent() {
        // The master content counts as present once the group holds any item, the camera
        // placeholder alone included.
        return getGroupItemCount(GROUP_MASTER_PHOTOPICKER) > 0;
    }

    @Override
    public int getGroupItemViewType(int position, int groupID, int positionInGroup) {
        int viewType;
        switch (groupID) {
            case GROUP_MASTER_PHOTOPICKER: {
                Object data = getGroupItem(groupID, positionInGroup);
                if (data instanceof MediaUtil.ImageInfo) {
                    viewType = ITEM_VIEW_TYPE_PHOTO;
                } else { // 有其它数据则为占位
                    viewType = ITEM_VIEW_TYPE_CAMERA;
                }
                break;
            }
            default: {
                viewType = super.getGroupItemViewType(position, groupID, positionInGroup);
                break;
            }
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case ITEM_VIEW_TYPE_PHOTO:
                viewHolder = ViewHolderPhotoPicker.create(this, mLayoutInflater, parent);
                break;
            case ITEM_VIEW_TYPE_CAMERA:
                viewHolder = ViewHolderPhotoPickerCamera.create(this, mLayoutInflater, parent);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    @Override
    public void getMultiDividerItemOffsets(Rect rect, int position) {
        // Equal DP_1 insets on all four sides, so two neighbouring tiles end up two insets apart.
        rect.set(DP_1, DP_1, DP_1, DP_1);
    }
}
