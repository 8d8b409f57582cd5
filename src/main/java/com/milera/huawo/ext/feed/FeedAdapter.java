/*
 * RecyclerView adapter that keeps feed items in numbered groups, whose storage and position math
 * live in RecyclerMultiDividerAdapter. Each item gets a view type from its group and the runtime
 * class of the item, and onCreateViewHolder turns that type into a matching holder. Callers change
 * a group only through the *WithAutoNotify methods, which edit the group in the superclass and
 * then send the RecyclerView notify call that matches the returned range. Binding the last adapter
 * item posts a load-more callback when that item is in a master group (500-599). Drawing-comment
 * intents are handed on to an optional proxy host.
 */
package com.milera.huawo.ext.feed;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.Notice;
import com.milera.huawo.ext.api.entity.OrderBadgeResponse;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.recyclerview.RecyclerMultiDividerAdapter;

import java.util.List;

public class FeedAdapter extends RecyclerMultiDividerAdapter implements AutoEditorDrawingCommentsHost {

    /**
     * Group ids are separate from view type ids: headers use 4xx, masters 5xx, and GROUP_EMPTY and
     * GROUP_MORE lie outside both ranges, so isMasterGroup treats them as non-master.
     */
    public static final int GROUP_EMPTY = 10;

    public static final int GROUP_HEADER_USERS = 450;
    public static final int GROUP_HEADER_ORDER_NOTICE_BADGE = 460;
    public static final int GROUP_HEADER_PUBLISH_REWARD_OFFERED = 470;

    public static final int GROUP_MASTER_HEADER_DRAWING = 520;
    public static final int GROUP_MASTER_COMMENT = 530;
    public static final int GROUP_MASTER_USERS = 540;
    public static final int GROUP_MASTER_DRAWING = 550;
    public static final int GROUP_MASTER_NOTICE = 560;
    public static final int GROUP_MASTER_REWARD_OFFERED = 570;
    public static final int GROUP_MASTER_ORDER_NOTICE = 580;

    public static final int GROUP_MORE = 900;

    /**
     * View type ids come out of getGroupItemViewType and are matched in onCreateViewHolder, so
     * each needs a distinct value. They may equal a group id (HEADER_PHOTO and GROUP_EMPTY are
     * both 10) because the two sets are never compared.
     */
    public static final int ITEM_VIEW_TYPE_DRAWING = 1;
    public static final int ITEM_VIEW_TYPE_PHOTO = 2;
    public static final int ITEM_VIEW_TYPE_REWARD_OFFERED = 3;
    public static final int ITEM_VIEW_TYPE_HEADER_USER = 4;
    public static final int ITEM_VIEW_TYPE_HEADER_DRAWING = 5;
    public static final int ITEM_VIEW_TYPE_DRAWING_COMMENTS = 6;
    public static final int ITEM_VIEW_TYPE_NOTICE = 7;
    public static final int ITEM_VIEW_TYPE_HEAD_ORDER_NOTICE_BADGE = 8;
    public static final int ITEM_VIEW_TYPE_ORDER_NOTICE = 9;
    public static final int ITEM_VIEW_TYPE_HEADER_PHOTO = 10;
    public static final int ITEM_VIEW_TYPE_USER = 11;
    public static final int ITEM_VIEW_TYPE_HEADER_PUBLISH_REWARD_OFFERED = 12;

    public static final int ITEM_VIEW_TYPE_EMPTY = 998; // 空数据占位
    public static final int ITEM_VIEW_TYPE_MORE = 999; // 获取更多
    public static final int ITEM_VIEW_TYPE_UNKNOWN = 1000; // 未知的类型

    /**
     * Read only by hasMasterContent; a new master group must be listed here and must also fall in
     * 500-599 so that isMasterGroup counts it.
     */
    private static final int[] ALL_MASTER_GROUPS = {
            GROUP_MASTER_HEADER_DRAWING,
            GROUP_MASTER_COMMENT,
            GROUP_MASTER_USERS,
            GROUP_MASTER_DRAWING,
            GROUP_MASTER_NOTICE,
            GROUP_MASTER_REWARD_OFFERED,
            GROUP_MASTER_ORDER_NOTICE,
    };

    /**
     * Read only by hasHeaderContent.
     */
    private static final int[] ALL_HEADER_GROUPS = {
            GROUP_HEADER_USERS,
            GROUP_HEADER_ORDER_NOTICE_BADGE,
            GROUP_HEADER_PUBLISH_REWARD_OFFERED,
    };

    /**
     * Called through notifyLoadMore after the last adapter item is bound while it sits in a master
     * group.
     */
    public interface LoadMoreListener {
        void onLoadMore();
    } // LoadMoreListener

    /**
     * Built once from the RecyclerView's context and handed to every holder factory.
     */
    private final LayoutInflater mLayoutInflater;

    private LoadMoreListener mLoadMoreListener;

    /**
     * When null, dispatchAutoEditorDrawingCommentsWithIntent returns false without doing anything.
     */
    private AutoEditorDrawingCommentsHost mAutoEditorDrawingCommentsHostProxy;

    /**
     * This class only stores the fragment and returns it from getFeedFragment.
     */
    private FeedFragment mFeedFragment;

    public FeedAdapter(SparseArrayCompat mapping, RecyclerView recyclerView) {
        super(mapping, recyclerView);
        mLayoutInflater = LayoutInflater.from(recyclerView.getContext());
    }

    /**
     * Checks a numeric range, not membership in ALL_MASTER_GROUPS: 550 gives true, while 460 and
     * 900 give false.
     */
    private boolean isMasterGroup(int group) {
        return group >= 500 && group <= 599;
    }

    @Override
    public void getMultiDividerItemOffsets(Rect outRect, int position) {
        // The superclass offsets come first; the code below can only add a bottom value on top of
        // them. It returns early for an unknown position, any master group, a group of one item or
        // fewer, and the last item of a group. Example: header group 450 with 3 items gets DP_1
        // below positions 0 and 1 in the group, and position 2 keeps the superclass offsets.
        super.getMultiDividerItemOffsets(outRect, position);

        int[] groupAndPosition = getGroupAndPosition(position);
        if (groupAndPosition == null) {
            return;
        }

        if (isMasterGroup(groupAndPosition[0])) {
            // master group
            return;
        }

        int groupItemCount = getGroupItemCount(groupAndPosition[0]);
        if (groupItemCount <= 1) {
            return;
        }

        if (groupAndPosition[1] == groupItemCount - 1) {
            // is last in group
            return;
        }

        getMultiDividerItemOffsetsSmall(outRect, position, groupAndPosition, groupItemCount);
    }

    /**
     * 各 item 间的分划线较小
     */
    protected void getMultiDividerItemOffsetsSmall(Rect outRect, int position, int[] groupAndPosition, int groupItemCount) {
        // Sets only the bottom and leaves the other sides as the superclass set them; subclasses
        // can override this hook to change the gap.
        outRect.bottom = DP_1;
    }

    public void clearFeedDataWithAutoNotify(int group) {
        // range is {start, count} as passed to notifyItemRangeRemoved; null means there is nothing
        // to announce.
        int[] range = clearGroupItems(group);
        if (range == null) {
            return;
        }
        notifyItemRangeRemoved(range[0], range[1]);
    }

    /**
     * Null or empty input clears the group. When the size is the same, items are swapped in place
     * and one range-changed event rebinds them. Any other size turns into a remove followed by an
     * insert. Example: a group of 5 replaced by 5 items gives changed(start, 5); replaced by 3 it
     * gives removed(start, 5), then inserted(start, 3).
     */
    public void replaceFeedDataWithAutoNotify(int group, List result) {
        if (result == null || result.isEmpty()) {
            clearFeedDataWithAutoNotify(group);
            return;
        }

        int groupItemCount = getGroupItemCount(group);
        if (result.size() == groupItemCount) {
            int groupPositionStart = getGroupPositionStart(group);
            setGroupItems(group, result);
            notifyItemRangeChanged(groupPositionStart, result.size());
        } else {
            clearFeedDataWithAutoNotify(group);
            appendFeedDataWithAutoNotify(group, result);
        }
    }

    public void appendFeedDataWithAutoNotify(int group, List result) {
        // range is {start, count} for notifyItemRangeInserted; null skips the notify.
        int[] range = appendGroupItems(group, result);
        if (range == null) {
            return;
        }
        notifyItemRangeInserted(range[0], range[1]);
    }

    public void insertFeedDataWithAutoNotify(int group, int index, List result) {
        // index is counted inside the group; the returned range is in adapter positions for
        // notifyItemRangeInserted.
        int[] range = insertGroupItems(group, index, result);
        if (range == null) {
            return;
        }
        notifyItemRangeInserted(range[0], range[1]);
    }

    @Override
    public int getGroupItemViewType(int position, int group, int positionInGroup) {
        // The group picks the branch, and the item's class must then match it; a mismatch breaks
        // out to ITEM_VIEW_TYPE_UNKNOWN.
        switch (group) {
            case GROUP_MASTER_DRAWING: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof Drawing) {
                    Drawing drawing = (Drawing) item;
                    // TextUtils.isEmpty is true for null or "", so a Drawing with no drawing URL
                    // shows as a photo: a null URL gives PHOTO (2), and "a" gives DRAWING (1).
                    if (TextUtils.isEmpty(drawing.getDrawingUrl())) {
                        return ITEM_VIEW_TYPE_PHOTO;
                    } else {
                        return ITEM_VIEW_TYPE_DRAWING;
                    }
                }
                break;
            }
            case GROUP_MASTER_REWARD_OFFERED: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof OrdersRewardOffered) {
                    return ITEM_VIEW_TYPE_REWARD_OFFERED;
                }
                break;
            }
            case GROUP_MASTER_ORDER_NOTICE: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof OrderNotice) {
                    return ITEM_VIEW_TYPE_ORDER_NOTICE;
                }
                break;
            }
            case GROUP_HEADER_USERS: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof User) {
                    return ITEM_VIEW_TYPE_HEADER_USER;
                }
                break;
            }
            case GROUP_HEADER_ORDER_NOTICE_BADGE: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof OrderBadgeResponse) {
                    return ITEM_VIEW_TYPE_HEAD_ORDER_NOTICE_BADGE;
                }
                break;
            }
            case GROUP_HEADER_PUBLISH_REWARD_OFFERED: {
                // No instanceof check here, so any item in this group, null included, gets this
                // type.
                return ITEM_VIEW_TYPE_HEADER_PUBLISH_REWARD_OFFERED;
            }
            case GROUP_MASTER_USERS: {
                Object item = getGroupItem(group, positionInGroup);
                // The same User class gives a different type than in GROUP_HEADER_USERS, so the
                // group alone decides between the two.
                if (item instanceof User) {
                    return ITEM_VIEW_TYPE_USER;
                }
                break;
            }
            case GROUP_MASTER_HEADER_DRAWING: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof Drawing) {
                    Drawing drawing = (Drawing) item;
                    if (TextUtils.isEmpty(drawing.getDrawingUrl())) {
                        // 当图片不存在时默认按照照片展示
                        return ITEM_VIEW_TYPE_HEADER_PHOTO;
                    }
                    return ITEM_VIEW_TYPE_HEADER_DRAWING;
                }
                break;
            }
            case GROUP_MASTER_COMMENT: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof Comment) {
                    return ITEM_VIEW_TYPE_DRAWING_COMMENTS;
                }
                break;
            }
            case GROUP_MASTER_NOTICE: {
                Object item = getGroupItem(group, positionInGroup);
                if (item instanceof Notice) {
                    return ITEM_VIEW_TYPE_NOTICE;
                }
                break;
            }
            case GROUP_EMPTY: {
                // GROUP_EMPTY and GROUP_MORE, below, also skip the item check.
                return ITEM_VIEW_TYPE_EMPTY;
            }
            case GROUP_MORE: {
                return ITEM_VIEW_TYPE_MORE;
            }
        }

        // Reached for groups not listed above, or when an item's class does not match its group.
        return ITEM_VIEW_TYPE_UNKNOWN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every factory receives this adapter, the shared inflater and the parent.
        switch (viewType) {
            case ITEM_VIEW_TYPE_DRAWING:
                return ViewHolderDrawing.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_PHOTO:
                return ViewHolderPhoto.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_REWARD_OFFERED:
                return ViewHolderRewardOffered.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_ORDER_NOTICE:
                return ViewHolderOrderNotice.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_HEADER_USER:
                return ViewHolderHeaderUser.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_HEAD_ORDER_NOTICE_BADGE:
                return ViewHolderOrderNoticeBadge.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_HEADER_PUBLISH_REWARD_OFFERED:
                return ViewHolderPublishRewardOffered.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_USER:
                // USER reuses the header-user holder, so both types build the same holder class.
                return ViewHolderHeaderUser.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_HEADER_DRAWING:
                return ViewHolderHeaderDrawing.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_HEADER_PHOTO:
                // HEADER_PHOTO reuses the plain photo holder.
                return ViewHolderPhoto.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_DRAWING_COMMENTS:
                return ViewHolderDrawingComment.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_NOTICE:
                return ViewHolderNotice.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_EMPTY:
                return ViewHolderEmpty.create(this, mLayoutInflater, parent);
            case ITEM_VIEW_TYPE_MORE:
                return ViewHolderMore.create(this, mLayoutInflater, parent);
        }

        // Catches ITEM_VIEW_TYPE_UNKNOWN and any other value, so this method never returns null.
        return ViewHolderUnknown.create(this, mLayoutInflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The superclass bind runs first; the load-more check below only reads positions.
        super.onBindViewHolder(holder, position);

        // trigger load more
        int[] groupAndPosition = getGroupAndPosition(position);
        if (groupAndPosition != null && isMasterGroup(groupAndPosition[0])) {
            int count = getItemCount();
            // This triggers only when the last adapter item is in a master group. Example: with 20
            // items, binding position 19 in group 550 posts the callback. If the last item is in
            // GROUP_MORE (900), nothing fires from here. It can fire again each time that item is
            // rebound, so the listener has to handle repeated calls.
            if (position == count - 1) {
                // Posting to the next animation frame lets the listener change the adapter outside
                // the current bind pass; RecyclerView rejects notify calls made while it computes
                // a layout.
                getRecyclerView().postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        notifyLoadMore();
                    }
                });
            }
        }
    }

    public void setAutoEditorDrawingCommentsHostProxy(AutoEditorDrawingCommentsHost autoEditorDrawingCommentsHostProxy) {
        mAutoEditorDrawingCommentsHostProxy = autoEditorDrawingCommentsHostProxy;
    }

    @Override
    public boolean dispatchAutoEditorDrawingCommentsWithIntent(Intent intent) {
        // The && short-circuit returns false when no proxy is set; otherwise it returns the
        // proxy's own result.
        return mAutoEditorDrawingCommentsHostProxy != null && mAutoEditorDrawingCommentsHostProxy.dispatchAutoEditorDrawingCommentsWithIntent(intent);
    }

    /**
     * true: 至少有一种主要类型的内容
     * <p>
     * false: 为空或者只有其他类型内容
     */
    public boolean hasMasterContent() {
        // Stops at the first listed group that has items; header, empty and more groups are not
        // checked.
        for (int group : ALL_MASTER_GROUPS) {
            if (getGroupItemCount(group) > 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasHeaderContent() {
        // Same loop over header groups only, so the empty and more groups never count as header
        // content.
        for (int group : ALL_HEADER_GROUPS) {
            if (getGroupItemCount(group) > 0) {
                return true;
            }
        }

        return false;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    private void notifyLoadMore() {
        // Runs only from the runnable posted in onBindViewHolder and does nothing when no listener
        // is set.
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    public void setFeedFragment(FeedFragment feedFragment) {
        mFeedFragment = feedFragment;
    }

    public FeedFragment getFeedFragment() {
        return mFeedFragment;
    }
}
