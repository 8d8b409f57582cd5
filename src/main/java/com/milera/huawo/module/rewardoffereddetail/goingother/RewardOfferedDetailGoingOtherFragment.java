/*
 * Shows the tracking screen for one reward offer as a three-column grid, with a full-width header,
 * one single-column cell per accepted entry and a full-width bottom row. onViewCreated sets up the
 * grid first. It then builds DataAdapter from getDetail(), and only after that creates and
 * prepares the presenter. The header's action opens the doodle screen for the offer. A drawing
 * cell opens that drawing, and its avatar opens the submitter's profile.
 */
package com.milera.huawo.module.rewardoffereddetail.goingother;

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
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedBaseFragment;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Locale;

public class RewardOfferedDetailGoingOtherFragment extends RewardOfferedBaseFragment implements RewardOfferedDetailGoingOtherView {
	private static final String TAG = "RewardOfferedDetailGoingOtherFragment";

	/**
	 * Stores the id in the arguments bundle so getRewardOfferedId can read it back when the
	 * framework recreates the fragment, and the key string must match the one read there.
	 */
	public static RewardOfferedDetailGoingOtherFragment newInstance(int rewardOfferedId) {
		Bundle args = new Bundle();
		args.putInt("extras.REWARD_OFFERED_ID", rewardOfferedId);

		RewardOfferedDetailGoingOtherFragment fragment = new RewardOfferedDetailGoingOtherFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("￥######0.##");

	/**
	 * Every click listener in the list shares this object and mEventClick, and a screen is
	 * launched only when mark returns true for that tag.
	 */
	private final SimpleEventTag mSimpleEventTag = new SimpleEventTag();
	private final EventTag mEventClick = EventTag.newTag();
	private RecyclerView mRecyclerView;
	private DataAdapter mDataAdapter;
	private RewardOfferedDetailGoingOtherPresenter mDefaultPresenter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zcool_hw_module_rewardoffereddetailgoingother_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mToolbarAdapter.setTitle("悬赏追踪");

		mRecyclerView = (RecyclerView) ViewUtil.findViewByID(view, R.id.recycler_view);
		initRecyclerView(mRecyclerView);

		// When the detail is missing the method returns before any adapter or presenter exists, so
		// the grid is left with no items.
		OrdersRewardOffered item = getDetail();
		if (item == null) {
			CommonLog.e(TAG + " detail is null");
			return;
		}
		mDataAdapter = new DataAdapter(mRecyclerView, item);
		mRecyclerView.setAdapter(mDataAdapter);


		// addAutoCloseRef takes the presenter and returns it, so the same instance is both
		// registered with the base fragment and kept here for postPrepare.
		mDefaultPresenter = addAutoCloseRef(new RewardOfferedDetailGoingOtherPresenter(this));
		mDefaultPresenter.postPrepare();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the references tied to the destroyed view hierarchy so the fragment does not keep
		// the list, its adapter or the presenter alive until onViewCreated runs again.
		mRecyclerView = null;
		mDataAdapter = null;
		mDefaultPresenter = null;
	}

	@Override
	public int getRewardOfferedId() {
		// Reads back the id stored by newInstance, and Bundle.getInt returns 0 if the key is
		// absent.
		return getArguments().getInt("extras.REWARD_OFFERED_ID");
	}

	@Override
	public OrdersRewardOffered getDetail() {
		return super.getDetail();
	}

	private void openDrawingDoodle(Context context, OrdersRewardOffered item) {
		// The launch goes ahead only with a photo object and a positive offer id and photo id, so
		// an offer with id 7 but PhotoId 0 opens nothing.
		if (item == null || item.Photo == null || item.id <= 0 || item.PhotoId <= 0) {
			return;
		}

		context.startActivity(DrawingDoodleActivity.startIntent(context, item));
	}

	private void initRecyclerView(final RecyclerView recyclerView) {
		if (recyclerView == null) {
			return;
		}

		recyclerView.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.window_background));
		recyclerView.setHasFixedSize(true);
		final int mDP_1 = DimenUtil.dp2px(1);
		// With three spans per row, drawing cells take one span each so three fit side by side,
		// while every other row takes all three.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppContext.getContext(), 3);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				DataAdapter dataAdapter = (DataAdapter) recyclerView.getAdapter();
				// Element 0 is the group constant of the row at this adapter position, and a null
				// result falls through to the full width of 3.
				int[] groupAndPosition = dataAdapter.getGroupAndPosition(position);
				if (groupAndPosition != null) {
					if (groupAndPosition[0] == DataAdapter.GROUP_DRAWING_ITEM) {
						return 1;
					}
				}

				return 3;
			}
		});
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Every item gets a 1dp inset on each side, so two neighbouring cells end up 2dp
				// apart.
				outRect.set(mDP_1, mDP_1, mDP_1, mDP_1);
			}
		});
	}

	/**
	 * Registers three groups keyed by the constants below, and onCreateViewHolder receives those
	 * same constants as view types.
	 */
	private class DataAdapter extends RecyclerViewGroupAdapter {
		private static final int GROUP_HEADER = 1;
		private static final int GROUP_DRAWING_ITEM = 2;
		private static final int GROUP_BOTTOM = 3;

		private final LayoutInflater mInflater;

		public DataAdapter(RecyclerView recyclerView, OrdersRewardOffered item) {
			super(recyclerView);
			mInflater = LayoutInflater.from(recyclerView.getContext());

			// The header group holds exactly one element, the offer itself, which
			// ItemViewHolderHeader casts back to OrdersRewardOffered.
			setGroupItems(GROUP_HEADER, Arrays.asList(item));
			setGroupItems(GROUP_DRAWING_ITEM, item.ordersRewardAccepteds);
			// The bottom group needs one element so that one row exists, and its holder never
			// reads the string.
			setGroupItems(GROUP_BOTTOM, Arrays.asList("bottom"));
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder result;
			switch (viewType) {
				case GROUP_HEADER:
					result = new ItemViewHolderHeader(this, mInflater, parent);
					break;
				case GROUP_DRAWING_ITEM:
					result = new ItemViewHolderDrawingItem(this, mInflater, parent);
					break;
				// Any view type that is neither header nor drawing item gets the bottom holder.
				default:
					result = new ItemViewHolderBottom(this, mInflater, parent);
			}

			return result;
		}
	}

	/**
	 * Binds the offer row, which shows the photo, a status line and the action that opens the
	 * doodle screen.
	 */
	private class ItemViewHolderHeader extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {
		private ViewGroup mItemPhoto = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.item_photo);
		private TextView mItemText = (TextView) ViewUtil.findViewByID(itemView, R.id.item_text);
		private TextView mItemDraw = (TextView) ViewUtil.findViewByID(itemView, R.id.item_action_draw);

		public ItemViewHolderHeader(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
			super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailgoingother_view_holder_header);
		}

		@Override
		protected void update(@NonNull Object object, int position) {
			super.update(object, position);
			final OrdersRewardOffered item = (OrdersRewardOffered) object;
			SimpleDraweeViewHelper.setImageURI(mItemPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

			mItemDraw.setText("揭榜");
			mItemDraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mark decides whether this tap may launch, and openDrawingDoodle then applies
					// its own checks on the offer.
					if (mSimpleEventTag.mark(mEventClick)) {
						openDrawingDoodle(v.getContext(), item);
					}
				}
			});
			// Once anyone has accepted, the counts are shown and others can still accept; e.g.
			// uCount 3, dCount 1 shows "3人已揭榜 1人已提交".
			if (item.uCount > 0) {
				mItemText.setText(String.format(Locale.getDefault(), "%d人已揭榜 %d人已提交", item.uCount, item.dCount));
				mItemDraw.setVisibility(View.VISIBLE);
			} else {
				// With uCount 0 or below, a fixed first-acceptor message replaces the counts and
				// the action stays visible.
				mItemText.setText("您将是第一位揭榜者");
				mItemDraw.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds one accepted entry, which shows the drawing image and the submitter's avatar, each
	 * with its own tap target.
	 */
	private class ItemViewHolderDrawingItem extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {
		private View mItemDrawing = ViewUtil.findViewByID(itemView, R.id.item_drawing);
		private View mItemAvatar = ViewUtil.findViewByID(itemView, R.id.item_avatar);

		public ItemViewHolderDrawingItem(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
			super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailgoingother_view_holder_drawing_item);
		}

		@Override
		protected void update(@NonNull Object object, int position) {
			super.update(object, position);
			final OrdersRewardOfferedAccept item = (OrdersRewardOfferedAccept) object;
			// Listeners are set again on every bind so that a recycled holder opens the entry it
			// now shows and not the one it showed before.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSimpleEventTag.mark(mEventClick)) {
						openDrawingDetail(v.getContext(), item);
					}
				}
			});
			// The avatar has its own click listener, so a tap on it opens the profile instead of
			// the drawing.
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
			// Starts the drawing detail screen from the enclosing fragment and passes only the
			// entry's DrawingId.
			RewardOfferedDetailGoingOtherFragment.this.startActivity(DrawingDetailActivity.startIntent(context, item.DrawingId));
		}

		private void openDrawingUser(Context context, OrdersRewardOfferedAccept item) {
			// Passes only the entry's UserId to the profile screen.
			RewardOfferedDetailGoingOtherFragment.this.startActivity(ProfileActivity.startIntent(context, item.UserId));
		}
	}

	/**
	 * Fixed closing row that inflates its layout and binds no data.
	 */
	private class ItemViewHolderBottom extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {
		public ItemViewHolderBottom(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
			super(groupAdapter, inflater, parent, R.layout.zcool_hw_module_rewardoffereddetailgoingother_view_holder_bottom);
		}
	}

}
