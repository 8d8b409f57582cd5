/*
 * Shows a reward offer that has ended as a three-column list. The list has one full-width header
 * with the offer photo and its extra-info text, one cell per accepted drawing with its image,
 * money amount and author avatar, and a full-width bottom row. The offer comes from getDetail in
 * the base fragment, and onViewCreated sets up the grid, builds DataAdapter from that offer and
 * only then creates the presenter and calls postPrepare. The offer id travels in the fragment
 * arguments from newInstance to getRewardOfferedId. Tapping a drawing cell opens its detail screen
 * and tapping its avatar opens the author's profile, both gated by one shared event tag.
 */
package com.milera.huawo.module.rewardoffereddetail.finished;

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

/**
 * 已结束的悬赏详情
 */
public class RewardOfferedDetailFinishedFragment extends RewardOfferedBaseFragment implements RewardOfferedDetailFinishedView {

    private static final String TAG = "RewardOfferedDetailFinishedFragment";

    /**
     * Stores the id under the same argument key that getRewardOfferedId reads back; if one key
     * changes without the other, the getter returns 0, the Bundle default for a missing int.
     */
    public static RewardOfferedDetailFinishedFragment newInstance(int rewardOfferedId) {
        Bundle args = new Bundle();
        args.putInt("extras.REWARD_OFFERED_ID", rewardOfferedId);
        RewardOfferedDetailFinishedFragment fragment = new RewardOfferedDetailFinishedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RewardOfferedDetailFinishedPresenter mDefaultPresenter;
    private RecyclerView mRecyclerView;
    private DataAdapter mDataAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailfinished_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbarAdapter.setTitle("悬赏详情");

        mRecyclerView = ViewUtil.findViewByID(view, R.id.recycler_view);
        initRecyclerView(mRecyclerView);

        // With no detail from the base fragment the list stays empty: no adapter is set and no
        // presenter is created.
        OrdersRewardOffered item = getDetail();
        if (item == null) {
            CommonLog.e(TAG + " detail is null");
            return;
        }

        mDataAdapter = new DataAdapter(mRecyclerView, item);
        mRecyclerView.setAdapter(mDataAdapter);

        // The presenter is created after the adapter is attached, so the list is already bound
        // when postPrepare runs.
        mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailFinishedPresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view-bound references so they do not outlive the destroyed view; onViewCreated
        // assigns them again when the view is recreated.
        mRecyclerView = null;
        mDataAdapter = null;
        mDefaultPresenter = null;
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));

        recyclerView.setHasFixedSize(true);
        // One dp in pixels, used below as the inset on every side of every cell, so two
        // neighbouring cells end up two dp apart.
        final int mDP_1 = DimenUtil.dp2px(1);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 3);
        // Drawing cells take one of the three spans, so three fit per row. The header, the bottom
        // row and any position the adapter cannot map to a group take all three spans. Example:
        // with four drawings, positions 1 to 3 fill one row and position 4 starts the next.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                DataAdapter dataAdapter = (DataAdapter) recyclerView.getAdapter();
                int[] groupAndPosition = dataAdapter.getGroupAndPosition(position);
                return groupAndPosition != null && groupAndPosition[0] == DataAdapter.GROUP_DRAWING_ITEM ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(mDP_1, mDP_1, mDP_1, mDP_1);
            }
        });
    }

    @Override
    public int getRewardOfferedId() {
        // Reads the id written by newInstance; fragments built another way have no arguments and
        // this call would then have nothing to read from.
        return getArguments().getInt("extras.REWARD_OFFERED_ID");
    }

    @Override
    public OrdersRewardOffered getDetail() {
        return super.getDetail();
    }

    /**
     * Group adapter with three groups keyed by the GROUP_ constants: a one-element header list
     * holding the offer, the offer's accepted drawings, and a one-element bottom list whose string
     * is only a placeholder.
     */
    private class DataAdapter extends RecyclerViewGroupAdapter {

        static final int GROUP_HEADER = 1;
        static final int GROUP_DRAWING_ITEM = 2;
        static final int GROUP_BOTTOM = 3;

        private final LayoutInflater mInflater;

        public DataAdapter(RecyclerView recyclerView, OrdersRewardOffered item) {
            super(recyclerView);
            mInflater = LayoutInflater.from(recyclerView.getContext());
            setGroupItems(GROUP_HEADER, Arrays.asList(item));
            // The drawing group is the offer's accepted list itself, so its size decides how many
            // grid cells appear.
            setGroupItems(GROUP_DRAWING_ITEM, item.ordersRewardAccepteds);
            setGroupItems(GROUP_BOTTOM, Arrays.asList("bottom"));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerViewGroupHolder holder;
            switch (viewType) {
                case GROUP_HEADER:
                    holder = new ItemViewHolderHeader(this, mInflater, parent);
                    break;
                case GROUP_DRAWING_ITEM:
                    holder = new ItemViewHolderDrawingItem(this, mInflater, parent);
                    break;
                case GROUP_BOTTOM:
                default:
                    holder = new ItemViewHolderBottom(this, mInflater, parent);
                    break;
            }
            return holder;
        }

    }

    /**
     * Money is divided by 100 before formatting. The pattern keeps at least one integer digit and
     * at most two fraction digits and drops trailing zeros, so 1250 becomes ￥12.5, 1200 becomes
     * ￥12 and 5 becomes ￥0.05.
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("￥######0.##");

    private class ItemViewHolderHeader extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        /**
         * Field initializers run after the super constructor has inflated the layout, so itemView
         * already exists for these lookups.
         */
        private ViewGroup mItemPhoto = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.item_photo);
        private TextView mItemExtraText = (TextView) ViewUtil.findViewByID(itemView, R.id.item_extra_text);

        public ItemViewHolderHeader(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailfinished_view_holder_header);
        }

        @Override
        protected void update(@NonNull Object object, int position) {
            super.update(object, position);
            OrdersRewardOffered item = (OrdersRewardOffered) object;

            SimpleDraweeViewHelper.setImageURI(mItemPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));
            mItemExtraText.setText(item.getExtraInfoTextFormat());
        }
    }

    private class ItemViewHolderDrawingItem extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        private View mItemDrawing = ViewUtil.findViewByID(itemView, R.id.item_drawing);
        private TextView mItemMoney = (TextView) ViewUtil.findViewByID(itemView, R.id.item_money_text);
        private View mItemAvatar = ViewUtil.findViewByID(itemView, R.id.item_avatar);

        public ItemViewHolderDrawingItem(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailfinished_view_holder_drawing_item);
        }

        @Override
        protected void update(@NonNull Object object, int position) {
            super.update(object, position);
            final OrdersRewardOfferedAccept item = (OrdersRewardOfferedAccept) object;

            // Listeners are set again on every update because holders are reused for other rows;
            // each listener captures the item bound this time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cell and avatar listeners check the same fragment-level tag, and the
                    // screen opens only when mark returns true.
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
            // Dividing by a float keeps the fraction, so the two decimal places in MONEY_FORMAT
            // have something to show.
            mItemMoney.setText(MONEY_FORMAT.format(item.money / 100.f));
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
     * Static bottom row; it adds no binding, so its placeholder item is never read here.
     */
    private class ItemViewHolderBottom extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        public ItemViewHolderBottom(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailfinished_view_holder_bottom);
        }
    }

    /**
     * Shared by every drawing holder of this fragment, so taps on any cell or avatar in any row
     * pass through one mark check.
     */
    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private final EventTag mEventClick = EventTag.newTag();

}
