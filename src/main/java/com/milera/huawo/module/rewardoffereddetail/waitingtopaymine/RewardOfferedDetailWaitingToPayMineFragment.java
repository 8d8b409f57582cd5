/*
 * Shows the user's own reward offer once drawings have been accepted but not yet paid: the offer
 * photo, the total reward, a per-person share and a sideways strip of accepted drawings.
 * Everything is bound in onViewCreated from the detail held by the base fragment. If that detail
 * is null, nothing is bound and no presenter is created. Tapping a drawing opens its detail,
 * tapping its avatar opens the artist's profile, and the pay button swaps in the edit fragment
 * through the hosting activity.
 */
package com.milera.huawo.module.rewardoffereddetail.waitingtopaymine;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedBaseFragment;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedDetailActivity;
import com.milera.huawo.module.rewardoffereddetail.waitingtopaymineedit.RewardOfferedDetailWaitingToPayMineEditFragment;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 *
 * Own reward offer waiting for payment: lists the accepted drawings,
 * the pay action is handed to {@link RewardOfferedDetailWaitingToPayMineEditFragment}
 *
 */
@Deprecated
public class RewardOfferedDetailWaitingToPayMineFragment extends RewardOfferedBaseFragment implements RewardOfferedDetailWaitingToPayMineView {

    private static final String TAG = "RewardOfferedDetailWaitingToPayMineFragment";
    /**
     * Amounts are divided by 100 before formatting. The pattern keeps at least one integer digit
     * and at most two decimals and drops trailing zeros, so 30000 shows as ￥300 and 12345 as
     * ￥123.45.
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("￥######0.##");

    /**
     * Stores the id under the same key that getRewardOfferedId reads back. A fragment created any
     * other way has null arguments, and that read would then throw.
     */
    public static RewardOfferedDetailWaitingToPayMineFragment newInstance(int rewardOfferedId) {
        Bundle args = new Bundle();
        args.putInt("extras.REWARD_OFFERED_ID", rewardOfferedId);

        RewardOfferedDetailWaitingToPayMineFragment fragment = new RewardOfferedDetailWaitingToPayMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private View mItemPhoto;
    private TextView mItemExtraText;
    private TextView mItemExtraText2;
    private View mSubmit;
    private RecyclerView mRecyclerView;
    private DataAdapter mDataAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailwaitingtopaymine_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mToolbarAdapter.setTitle("悬赏追踪");

        mItemPhoto = ViewUtil.findViewByID(view, R.id.item_photo);
        mItemExtraText = ViewUtil.findViewByID(view, R.id.item_extra_text);
        mItemExtraText2 = ViewUtil.findViewByID(view, R.id.item_extra_text2);
        mRecyclerView = ViewUtil.findViewByID(view, R.id.recycler_view);

        // Layout manager and spacing are set up before any adapter exists, and even when the
        // detail turns out to be missing.
        initRecyclerView(mRecyclerView);

        mSubmit = ViewUtil.findViewByID(view, R.id.item_action_start_pay);

        OrdersRewardOffered item = getDetail();
        if (item == null) {
            CommonLog.e(TAG + " detail is null");
        } else {
            mDataAdapter = new DataAdapter(mRecyclerView, item);
            mRecyclerView.setAdapter(mDataAdapter);

            SimpleDraweeViewHelper.setImageURI(mItemPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

            mItemExtraText.setText(String.format(Locale.getDefault(), "总赏金" + MONEY_FORMAT.format(item.getTotalMoney() / 100f)));

            // With no finishers, the share is never computed and the pay button gets no listener,
            // so tapping it does nothing.
            if (item.dCount > 0) {
                // For example, a total of 1000 with 3 finishers gives 10 / 3, shown as ￥3.33.
                mItemExtraText2.setText(String.format(Locale.getDefault(), "%d人已完成揭榜，平均每人可领%s",
                        item.dCount,
                        MONEY_FORMAT.format(item.getTotalMoney() / 100f / item.dCount)));

                mSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three click listeners in this fragment share one event tag, and a
                        // tap only acts when mark accepts it.
                        if (mSimpleEventTag.mark(mEventClick)) {
                            showFragment(RewardOfferedDetailWaitingToPayMineEditFragment.newInstance(getRewardOfferedId()));
                        }
                    }
                });
            } else {
                mItemExtraText2.setText("无人完成揭榜");
                mSubmit.setOnClickListener(null);
            }

            // The presenter is created only when a detail was found; onDestroyView drops this
            // reference again.
            mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailWaitingToPayMinePresenter(this));
            mDefaultPresenter.postPrepare();
        }
    }

    /**
     * Does nothing unless the host is RewardOfferedDetailActivity, which performs the actual
     * fragment swap.
     */
    private void showFragment(Fragment fragment) {
        FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
        if (activity instanceof RewardOfferedDetailActivity) {
            ((RewardOfferedDetailActivity) activity).showFragment(fragment);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the view, adapter and presenter references so the fragment keeps none of the
        // destroyed view hierarchy while the fragment itself lives on.
        mItemPhoto = null;
        mItemExtraText = null;
        mItemExtraText2 = null;
        mSubmit = null;
        mRecyclerView = null;
        mDataAdapter = null;
        mDefaultPresenter = null;
    }

    private RewardOfferedDetailWaitingToPayMinePresenter mDefaultPresenter;

    private void initRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));

            recyclerView.setHasFixedSize(true);

            // Drawings scroll sideways in a single row.
            final LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getContext(), LinearLayoutManager.HORIZONTAL, false);
            final int padding = DimenUtil.dp2px(1);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each item gets 1dp on every side, so two neighbouring drawings end up 2dp
                    // apart.
                    outRect.set(padding, padding, padding, padding);
                }
            });
        }
    }

    private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
    private final EventTag mEventClick = EventTag.newTag();

    @Override
    public int getRewardOfferedId() {
        // Reads the key that newInstance writes; it fails if the arguments bundle was never set.
        return getArguments().getInt("extras.REWARD_OFFERED_ID");
    }

    @Override
    public OrdersRewardOffered getDetail() {
        // Only delegates, so the base fragment's detail satisfies the view interface that the
        // presenter uses; it may return null.
        return super.getDetail();
    }

    private class DataAdapter extends RecyclerViewGroupAdapter {
        /**
         * The only view type this adapter builds; setGroupItems files the accepted entries under
         * it.
         */
        private static final int GROUP_DRAWING_ITEM = 2;

        private final LayoutInflater mInflater;

        public DataAdapter(RecyclerView recyclerView, OrdersRewardOffered item) {
            super(recyclerView);
            this.mInflater = LayoutInflater.from(recyclerView.getContext());
            setGroupItems(GROUP_DRAWING_ITEM, item.ordersRewardAccepteds);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolderDrawingItem item = null;
            switch (viewType) {
                case GROUP_DRAWING_ITEM:
                    item = new ItemViewHolderDrawingItem(this, mInflater, parent);
                    break;
            }
            return item;
        }
    }

    private class ItemViewHolderDrawingItem extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

        /**
         * Field initializers run after the superclass constructor returns, so itemView set there
         * is available to these lookups.
         */
        private View mItemDrawing = ViewUtil.findViewByID(itemView, R.id.item_drawing);
        private View mItemAvatar = ViewUtil.findViewByID(itemView, R.id.item_avatar);

        public ItemViewHolderDrawingItem(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
            super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailwaitingtopaymine_view_holder_drawing_item);
        }

        @Override
        protected void update(@NonNull Object object, int position) {
            super.update(object, position);

            // Listeners are replaced on every bind so they capture the entry now at this position,
            // not the one a recycled holder showed before.
            final OrdersRewardOfferedAccept item = (OrdersRewardOfferedAccept) object;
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

        /**
         * startActivity here is the outer fragment's method, reached from this inner class.
         */
        private void openDrawingDetail(Context context, OrdersRewardOfferedAccept item) {
            startActivity(DrawingDetailActivity.startIntent(context, item.DrawingId));
        }

        private void openDrawingUser(Context context, OrdersRewardOfferedAccept item) {
            startActivity(ProfileActivity.startIntent(context, item.UserId));
        }
    }
}
