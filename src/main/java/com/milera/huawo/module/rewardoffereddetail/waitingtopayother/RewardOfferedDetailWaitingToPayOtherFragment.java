/*
 * Shows a read-only tracking page for a reward as a three-column grid: a full-width header with
 * the reward photo and counts, one cell per accepted drawing, and a full-width bottom row. The
 * reward id travels in the fragment arguments, and the detail comes from the base fragment's
 * getDetail. The adapter and presenter are only created when that detail is present. Tapping a
 * drawing cell opens its drawing detail, and tapping its avatar opens the user's profile. Both
 * taps pass through one shared click tag.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopayother;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.DimenUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedBaseFragment;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

public class RewardOfferedDetailWaitingToPayOtherFragment extends RewardOfferedBaseFragment implements RewardOfferedDetailWaitingToPayOtherView {

    @SuppressWarnings("unused")
    private static final String TAG = "RewardOfferedDetailWaitingToPayOtherFragment";

    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("\uffe5######0.##");

    /**
     * Stores the id in the arguments under the key that getRewardOfferedId reads back.
     */
    public static RewardOfferedDetailWaitingToPayOtherFragment newInstance(int rewardOfferedId) {
        Bundle args = new Bundle();
        args.putInt("extras.REWARD_OFFERED_ID", rewardOfferedId);

        RewardOfferedDetailWaitingToPayOtherFragment fragment = new RewardOfferedDetailWaitingToPayOtherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailwaitingtopayother_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mToolbarAdapter.setTitle("悬赏追踪");

        mRecyclerView = ViewUtil.findViewByID(view, R.id.recycler_view);
        initRecyclerView(mRecyclerView);

        // With no detail, only an error is logged: no adapter is set and no presenter is created,
        // so the list stays empty.
        OrdersRewardOffered item = getDetail();
        if (item == null) {
            CommonLog.e(TAG + " detail is null");
        } else {
            mDataAdapter = new DataAdapter(mRecyclerView, item);
            mRecyclerView.setAdapter(mDataAdapter);

            // The presenter is wrapped by addAutoCloseRef before postPrepare is called on it.
            mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailWaitingToPayOtherPresenter(this));
            mDefaultPresenter.postPrepare();
        }
    }

    /**
     * Drops the list, adapter and presenter references together with the view, so a destroyed view
     * is not kept through these fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
        mDataAdapter = null;
        mDefaultPresenter = null;
    }

    private RecyclerView mRecyclerView;
    private DataAdapter mDataAdapter;
    private RewardOfferedDetailWaitingToPayOtherPresenter mDefaultPresenter;

    /**
     * Both click listeners use this one tag pair, so a tap on a cell or on its avatar opens a
     * screen only when mark accepts it.
     */
    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private final EventTag mEventClick = EventTag.newTag();

    private void initRecyclerView(final RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
            recyclerView.setHasFixedSize(true);

            // Each item gets 1dp on all four sides, so neighbouring cells end up 2dp apart.
            final int dp1 = DimenUtil.dp2px(1);
            // With 3 spans, a drawing cell of span 1 puts three drawings in a row. The header, the
            // bottom row and any position with no group take all 3 spans.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 3);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    DataAdapter dataAdapter = (DataAdapter) recyclerView.getAdapter();
                    // Index 0 of the result is the group id, which is compared with the adapter's
                    // group constants.
                    int[] groupAndPosition = dataAdapter.getGroupAndPosition(position);
                    if (groupAndPosition != null) {
                        if (groupAndPosition[0] == DataAdapter.GROUP_DRAWING_ITEM) {
                            return 1;
                        } else {
                            return 3;
                        }
                    } else {
                        return 3;
                    }
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);

            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(dp1, dp1, dp1, dp1);
                }
            });
        }
    }

    /**
     * Expects the fragment to come from newInstance, which is what sets these arguments.
     */
    @Override
    public int getRewardOfferedId() {
        return getArguments().getInt("extras.REWARD_OFFERED_ID");
    }

    /**
     * Hands back the detail held by the base fragment as the view interface's getDetail.
     */
    @Override
    public OrdersRewardOffered getDetail() {
        return super.getDetail();
    }

    /**
     * Holds three groups in a fixed order: header, drawings, bottom. onCreateViewHolder treats
     * each view type as one of these group ids.
     */
    private class DataAdapter extends RecyclerViewGroupAdapter {

        private final LayoutInflater mInflater;

        public DataAdapter(RecyclerView recyclerView, OrdersRewardOffered item) {
            super(recyclerView);
            mInflater = LayoutInflater.from(recyclerView.getContext());

            // The header group holds the reward itself, the drawing group holds its accept list,
            // and the bottom group holds one placeholder string, so it shows exactly one bottom
            // row.
            setGroupItems(GROUP_HEADER, Arrays.asList(item));

            setGroupItems(GROUP_DRAWING_ITEM, item.ordersRewardAccepteds);

            setGroupItems(GROUP_BOTTOM, Arrays.asList("bottom"));
        }

        private static final int GROUP_HEADER = 1;
        private static final int GROUP_DRAWING_ITEM = 2;
        private static final int GROUP_BOTTOM = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerViewGroupAdapter.RecyclerViewGroupHolder groupHolder;
            switch (viewType) {
                case GROUP_HEADER:
                    groupHolder = new ItemViewHolderHeader(this, mInflater, parent);
                    break;
                case GROUP_DRAWING_ITEM:
                    groupHolder = new ItemViewHolderDrawingItem(this, mInflater, parent);
                    break;
                case GROUP_BOTTOM:
                // Any unknown view type also gets the bottom holder.
                default:
                    groupHolder = new ItemViewHolderBottom(this, mInflater, parent);
                    break;
            }
            return groupHolder;
        }
    }

    private class ItemViewHolderHeader extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        private ViewGroup mItemPhoto;
        private TextView mItemText;

        public ItemViewHolderHeader(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailwaitingtopayother_view_holder_header);

            mItemPhoto = ViewUtil.findViewByID(itemView, R.id.item_photo);
            mItemText = ViewUtil.findViewByID(itemView, R.id.item_text);
        }

        /**
         * Picks the text by count: uCount 5 and dCount 2 shows both counts, uCount 5 and dCount 0
         * shows only the accepted count, and uCount 0 or less shows that nobody has accepted.
         */
        @Override
        protected void update(@NonNull Object object, int position) {
            super.update(object, position);
            OrdersRewardOffered item = (OrdersRewardOffered) object;

            SimpleDraweeViewHelper.setImageURI(mItemPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));
            if (item.uCount > 0) {
                if (item.dCount > 0) {
                    mItemText.setText(String.format(Locale.getDefault(),
                            "%d人已揭榜 %d人已提交", item.uCount, item.dCount
                    ));
                } else {
                    mItemText.setText(String.format(Locale.getDefault(),
                            "%d人已揭榜", item.uCount
                    ));
                }
            } else {
                mItemText.setText("无人揭榜");
            }
        }

    }

    private class ItemViewHolderDrawingItem extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        private View mItemDrawing;
        private View mItemAvatar;

        public ItemViewHolderDrawingItem(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailwaitingtopayother_view_holder_drawing_item);

            mItemDrawing = ViewUtil.findViewByID(itemView, R.id.item_drawing);
            mItemAvatar = ViewUtil.findViewByID(itemView, R.id.item_avatar);
        }

        /**
         * Listeners are set again on each bind and capture the item being bound, so a recycled
         * holder always opens its current item.
         */
        @Override
        protected void update(@NonNull Object object, int position) {
            super.update(object, position);
            final OrdersRewardOfferedAccept item = (OrdersRewardOfferedAccept) object;

            // The whole cell opens the drawing detail by DrawingId, while the avatar's own
            // listener opens the profile by UserId.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mEventClick)) {
                        openDrawingDetail(v.getContext(), item);
                    }
                }
            });
            mItemAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mEventClick)) {
                        openDrawingUser(v.getContext(), item);
                    }
                }
            });

            SimpleDraweeViewHelper.setImageURI(mItemDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getDrawingUrl()));
            SimpleDraweeViewHelper.setImageURI(mItemAvatar, ImageUrlUtil.getSmallAvatarImage(item.getDrawingAvatar()));
        }

        private void openDrawingDetail(Context context, OrdersRewardOfferedAccept item) {
            startActivity(DrawingDetailActivity.startIntent(context, item.DrawingId));
        }

        private void openDrawingUser(Context context, OrdersRewardOfferedAccept item) {
            startActivity(ProfileActivity.startIntent(context, item.UserId));
        }

    }

    /**
     * A static row with no data to bind.
     */
    private class ItemViewHolderBottom extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        public ItemViewHolderBottom(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailwaitingtopayother_view_holder_bottom);
        }

    }

}
