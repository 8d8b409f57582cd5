/*
 * Feed adapter for yuehua orders: items in group 500 render as sent orders and items in group 501
 * as received ones. Each position's group decides its view type, and onCreateViewHolder maps types
 * 1 and 2 to the matching holder. Every other group and type is left to FeedAdapter.
 */
package com.milera.huawo.module.orders.sub;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.feed.FeedAdapter;

public class FeedAdapterOrderYuehua extends FeedAdapter {

    private final LayoutInflater mLayoutInflater;

    public FeedAdapterOrderYuehua(SparseArrayCompat groupItemsData, RecyclerView recyclerView) {
        super(groupItemsData, recyclerView);
        mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
    }

    public static final int GROUP_MASTER_ORDER_YUEHUA_SEND = 500;
    public static final int GROUP_MASTER_ORDER_YUEHUA_ACCEPT = 501;

    public static final int ITEM_VIEW_TYPE_ORDER_YUEHUA_SEND = 1;
    public static final int ITEM_VIEW_TYPE_ORDER_YUEHUA_ACCEPT = 2;

    @Override
    public boolean hasMasterContent() {
        return getGroupItemCount(GROUP_MASTER_ORDER_YUEHUA_SEND) > 0
                || getGroupItemCount(GROUP_MASTER_ORDER_YUEHUA_ACCEPT) > 0;
    }

    @Override
    public int getGroupItemViewType(int position, int group, int positionInGroup) {
        switch (group) {
            case GROUP_MASTER_ORDER_YUEHUA_SEND: {
                Object object = getGroupItem(group, positionInGroup);
                // The type follows the group, not the item: an OrderNotice in group 500 gets type
                // 1 and in group 501 gets type 2, so the same object would get different holders
                // in each group.
                if (object instanceof OrderNotice) {
                    return ITEM_VIEW_TYPE_ORDER_YUEHUA_SEND;
                }
                // unknown item in an order group
                return 1000;
            }
            case GROUP_MASTER_ORDER_YUEHUA_ACCEPT: {
                Object object = getGroupItem(group, positionInGroup);
                if (object instanceof OrderNotice) {
                    return ITEM_VIEW_TYPE_ORDER_YUEHUA_ACCEPT;
                }
                // unknown item in an order group
                return 1000;
            }
        }
        return super.getGroupItemViewType(position, group, positionInGroup);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case ITEM_VIEW_TYPE_ORDER_YUEHUA_SEND: {
                holder = ViewHolderOrderYuehuaSend.create(this, mLayoutInflater, parent);
                break;
            }
            case ITEM_VIEW_TYPE_ORDER_YUEHUA_ACCEPT: {
                holder = ViewHolderOrderYuehuaAccept.create(this, mLayoutInflater, parent);
                break;
            }
            // Catches type 1000, which is returned above for non-OrderNotice items in the order
            // groups, along with every other type, and builds them in the base adapter.
            default: {
                holder = super.onCreateViewHolder(parent, viewType);
                break;
            }
        }

        return holder;
    }

}
