package com.ixtenor.acommon.widget;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Items kept in groups, each a list under an int id; the groups follow each other in ascending id
 * order. The methods that change a group return {adapter start position, item count} of the
 * change, or null when nothing changed, and leave the notify calls to the caller.
 */
public abstract class RecyclerViewGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class RecyclerViewGroupHolder extends RecyclerView.ViewHolder {

        public final RecyclerViewGroupAdapter groupAdapter;

        public RecyclerViewGroupHolder(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
            super(inflater.inflate(layout, parent, false));
            this.groupAdapter = groupAdapter;
        }

        /**
         * Binds the item at this adapter position.
         */
        protected void update(@NonNull Object item, int position) {
        }
    }

    private final SparseArrayCompat<List> mGroups;
    private final RecyclerView mRecyclerView;

    public RecyclerViewGroupAdapter(RecyclerView recyclerView) {
        this(new SparseArrayCompat<List>(), recyclerView);
    }

    /**
     * The groups are kept in (and change) the given array, group id to List.
     */
    @SuppressWarnings("unchecked")
    public RecyclerViewGroupAdapter(SparseArrayCompat groupData, RecyclerView recyclerView) {
        mGroups = groupData;
        mRecyclerView = recyclerView;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * A null or empty list removes the group.
     */
    public void setGroupItems(int group, List items) {
        if (items == null || items.isEmpty()) {
            mGroups.remove(group);
        } else {
            mGroups.put(group, new ArrayList(items));
        }
    }

    @SuppressWarnings("unchecked")
    public int[] appendGroupItems(int group, List items) {
        return insertGroupItems(group, getGroupItemCount(group), items);
    }

    @SuppressWarnings("unchecked")
    public int[] insertGroupItems(int group, int index, List items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List list = mGroups.get(group);
        if (list == null) {
            list = new ArrayList();
            mGroups.put(group, list);
        }
        list.addAll(index, items);
        return new int[]{getGroupPositionStart(group) + index, items.size()};
    }

    public int[] clearGroupItems(int group) {
        int count = getGroupItemCount(group);
        if (count <= 0) {
            return null;
        }
        int start = getGroupPositionStart(group);
        mGroups.remove(group);
        return new int[]{start, count};
    }

    public int[] removeItem(int adapterPosition) {
        int[] groupAndPosition = getGroupAndPosition(adapterPosition);
        if (groupAndPosition == null) {
            return null;
        }
        List list = mGroups.get(groupAndPosition[0]);
        list.remove(groupAndPosition[1]);
        if (list.isEmpty()) {
            mGroups.remove(groupAndPosition[0]);
        }
        return new int[]{adapterPosition, 1};
    }

    public Object getGroupItem(int group, int positionInGroup) {
        List list = mGroups.get(group);
        if (list == null || positionInGroup < 0 || positionInGroup >= list.size()) {
            return null;
        }
        return list.get(positionInGroup);
    }

    /**
     * @return the item at the adapter position, or null
     */
    public Object getItem(int adapterPosition) {
        int[] groupAndPosition = getGroupAndPosition(adapterPosition);
        return groupAndPosition == null ? null : getGroupItem(groupAndPosition[0], groupAndPosition[1]);
    }

    public int getGroupItemCount(int group) {
        List list = mGroups.get(group);
        return list == null ? 0 : list.size();
    }

    /**
     * Adapter position of the group's first item, or where it would be.
     */
    public int getGroupPositionStart(int group) {
        int start = 0;
        for (int i = 0; i < mGroups.size() && mGroups.keyAt(i) < group; i++) {
            start += mGroups.valueAt(i).size();
        }
        return start;
    }

    /**
     * @return {group, position in group}, or null if no item is at the adapter position
     */
    public int[] getGroupAndPosition(int adapterPosition) {
        if (adapterPosition < 0) {
            return null;
        }
        int start = 0;
        for (int i = 0; i < mGroups.size(); i++) {
            int count = mGroups.valueAt(i).size();
            if (adapterPosition < start + count) {
                return new int[]{mGroups.keyAt(i), adapterPosition - start};
            }
            start += count;
        }
        return null;
    }

    /**
     * The view type of an item; the group id unless overridden.
     */
    public int getGroupItemViewType(int position, int group, int positionInGroup) {
        return group;
    }

    @Override
    public int getItemViewType(int position) {
        int[] groupAndPosition = getGroupAndPosition(position);
        return getGroupItemViewType(position, groupAndPosition[0], groupAndPosition[1]);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < mGroups.size(); i++) {
            count += mGroups.valueAt(i).size();
        }
        return count;
    }

    /**
     * Subclasses make the holders of their view types; any type they leave to this gets an empty
     * row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecyclerViewGroupHolder) {
            ((RecyclerViewGroupHolder) holder).update(getItem(position), position);
        }
    }

}
