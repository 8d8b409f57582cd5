/*
 * Binds one received yuehua order notice into a feed row and routes its taps. update fills the
 * head, photo, drawing, text and amount from the OrderNotice, and installs click listeners that
 * capture that item. Taps on the row, the draw action and the profile head all pass the same mark
 * check before opening a screen. From the row, a running order with a drawing goes to the doodle
 * screen, a finished one goes to drawing detail, and one without a drawing goes to a profile.
 */
package com.milera.huawo.module.orders.sub;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.profile.ProfileActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewHolderOrderYuehuaAccept extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderOrderYuehuaAccept";

    /**
     * Shared by the row, draw-action and profile listeners under one event, so a tap on any of
     * them is checked together with the others.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();
    /**
     * Each holder keeps its own formatter, and update uses it for the notice time. HH is a 24-hour
     * clock, so 2:05 pm prints as 14:05 after the date.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * At most two fraction digits and at least one integer digit: 12.0 gives "￥12", 12.456 gives
     * "￥12.46", 0.5 gives "￥0.5".
     */
    private final DecimalFormat mMoneyFormat = new DecimalFormat("￥########0.##");

    // feed head
    private View mFeedHeadProfile;
    private ViewGroup mFeedHeadAvatar;
    private TextView mFeedHeadUsername;
    private TextView mFeedHeadTime;

    private ViewGroup mFeedPhoto;
    private ViewGroup mFeedDrawing;
    private TextView mFeedExtraTitle;
    private TextView mFeedExtraDesc;
    private View mFeedExtraMoneyPan;
    private TextView mFeedExtraMoney;

    private View mItemActionDraw;

    /**
     * Inflates the received-yuehua row layout. FeedAdapterOrderYuehua calls it for
     * ITEM_VIEW_TYPE_ORDER_YUEHUA_ACCEPT.
     */
    public static ViewHolderOrderYuehuaAccept create(RecyclerViewGroupAdapter groupAdapter,
                                                     LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderOrderYuehuaAccept(groupAdapter, inflater, parent,
                R.layout.zcool_hw_module_orders_sub_acceptyuehua_view_holder);
    }

    public ViewHolderOrderYuehuaAccept(RecyclerViewGroupAdapter groupAdapter,
                                       LayoutInflater layoutInflater,
                                       ViewGroup parent,
                                       int layout) {
        super(groupAdapter, layoutInflater, parent, layout);

        mFeedHeadProfile = ViewUtil.findViewByID(itemView, R.id.feed_head_profile);
        mFeedHeadAvatar = ViewUtil.findViewByID(itemView, R.id.feed_head_avatar);
        mFeedHeadUsername = ViewUtil.findViewByID(itemView, R.id.feed_head_username);
        mFeedHeadTime = ViewUtil.findViewByID(itemView, R.id.feed_head_time);
        mFeedPhoto = ViewUtil.findViewByID(itemView, R.id.feed_photo);
        mFeedDrawing = ViewUtil.findViewByID(itemView, R.id.feed_drawing);
        mFeedExtraTitle = ViewUtil.findViewByID(itemView, R.id.feed_extra_title);
        mFeedExtraDesc = ViewUtil.findViewByID(itemView, R.id.feed_extra_desc);
        mFeedExtraMoneyPan = ViewUtil.findViewByID(itemView, R.id.feed_extra_money_pan);
        mFeedExtraMoney = ViewUtil.findViewByID(itemView, R.id.feed_extra_money);

        mItemActionDraw = ViewUtil.findViewByID(itemView, R.id.item_action_draw);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // The cast relies on the adapter giving this view type only to OrderNotice items. item is
        // final, so each listener below binds to this row's notice and is replaced on every
        // rebind.
        final OrderNotice item = (OrderNotice) object;

        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDetail(v.getContext(), item);
                }
            }
        });

        // item action draw
        mItemActionDraw.setVisibility(View.GONE);
        mItemActionDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDrawingDoodle(v.getContext(), item);
                }
            }
        });
        // The action is hidden at the start of every bind and shown again only with a positive
        // drawing id and a running order, so a recycled holder never keeps the previous row's
        // button.
        int drawingId = item.getDrawingId();
        if (drawingId > 0 && item.isYuehuaIng()) {
            mItemActionDraw.setVisibility(View.VISIBLE);
        }

        // head
        mFeedHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    // A tap on the head also needs the network check, unlike the row tap, which
                    // can reach openProfile without it.
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openProfile(v.getContext(), item);
                    }
                }
            }
        });
        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));
        mFeedHeadUsername.setText(item.getUsername());

        // A null time hides the field instead of leaving text from a recycled row.
        Date time = item.time;
        if (time == null) {
            mFeedHeadTime.setVisibility(View.GONE);
        } else {
            mFeedHeadTime.setVisibility(View.VISIBLE);
            mFeedHeadTime.setText(mTimeFormat.format(time));
        }

        String feedPhotoUrl = item.getPhotoUrl();
        // Photo, drawing and description each hide on null or empty and show otherwise, so a row
        // may show both images, one, or none.
        if (TextUtils.isEmpty(feedPhotoUrl)) {
            mFeedPhoto.setVisibility(View.GONE);
        } else {
            mFeedPhoto.setVisibility(View.VISIBLE);
            SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(feedPhotoUrl));
        }

        String feedDrawingUrl = item.getDrawingUrl();
        if (TextUtils.isEmpty(feedDrawingUrl)) {
            mFeedDrawing.setVisibility(View.GONE);
        } else {
            mFeedDrawing.setVisibility(View.VISIBLE);
            SimpleDraweeViewHelper.setImageURI(mFeedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(feedDrawingUrl));
        }

        mFeedExtraTitle.setText(item.getFormatText());
        CharSequence desc = item.getFormatDesc();
        if (TextUtils.isEmpty(desc)) {
            mFeedExtraDesc.setVisibility(View.GONE);
        } else {
            mFeedExtraDesc.setVisibility(View.VISIBLE);
            mFeedExtraDesc.setText(desc);
        }
        // mMoneyFormat drops trailing zeros, so an amount of 30.50 shows as ￥30.5.
        mFeedExtraMoney.setText(mMoneyFormat.format(item.amount));
    }

    private void openDetail(Context context, OrderNotice notice) {
        // Needs a positive order id. With drawing id 7 and a running order it opens doodling; with
        // drawing id 7 otherwise it opens drawing detail; with drawing id 0 it falls back to a
        // profile.
        if (notice != null && notice.orderId > 0) {
            int drawingId = notice.getDrawingId();
            if (drawingId > 0) {
                if (notice.isYuehuaIng()) {
                    // 进行中的约画进入约画操作而不是看画作详情。
                    openDrawingDoodle(context, notice);
                } else {
                    openDrawingDetail(context, drawingId);
                }
            } else {
                openProfile(context, notice);
            }
        }
    }

    private void openDrawingDoodle(Context context, OrderNotice notice) {
        // The same order-id check also covers the draw-action button, which calls this directly.
        if (notice != null && notice.orderId > 0) {
            context.startActivity(DrawingDoodleActivity.startIntent(context, notice));
        }
    }

    private void openProfile(Context context, OrderNotice notice) {
        // Tries getUserId, then getDrawingUserId, then getPhotoUserId, and opens the profile for
        // the first positive id. If all three are 0 or below, nothing opens.
        int userId = notice.getUserId();
        if (userId > 0) {
            Intent intent = ProfileActivity.startIntent(context, userId);
            context.startActivity(intent);
            return;
        }

        userId = notice.getDrawingUserId();
        if (userId > 0) {
            Intent intent = ProfileActivity.startIntent(context, userId);
            context.startActivity(intent);
            return;
        }

        userId = notice.getPhotoUserId();
        if (userId > 0) {
            Intent intent = ProfileActivity.startIntent(context, userId);
            context.startActivity(intent);
            return;
        }
    }

    private void openDrawingDetail(Context context, int drawingId) {
        // Repeats the positive-id check, so a call with 0 opens nothing.
        if (drawingId > 0) {
            context.startActivity(DrawingDetailActivity.startIntent(context, drawingId));
        }
    }

}
