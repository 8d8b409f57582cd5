/*
 * Binds one OrderNotice to a feed-style row showing an avatar, a name, an optional time, optional
 * photo and drawing images, a title, an optional description and a currency amount. update fills
 * every view and rebinds two click listeners for the bound item. A row click goes through
 * openDetail, which either opens the drawing detail screen or falls back to openProfile. A click
 * on the header profile area checks the network and then goes straight to openProfile. Both
 * listeners share one SimpleEventTag and one EventTag, so they pass through the same mark gate.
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
import com.milera.huawo.module.profile.ProfileActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewHolderOrderYuehuaSend extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderOrderYuehuaSend";

    /**
     * Shared by the row listener and the profile listener; a click only acts when mark returns
     * true for mClickEvent.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    /**
     * Minute precision: the seconds of item.time are not shown.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * The pattern has no grouping separator and at most two fraction digits, and a zero fraction
     * is dropped: 3 shows as ￥3, 12.5 as ￥12.5 and 0.456 as ￥0.46.
     */
    private final DecimalFormat mMoneyFormat = new DecimalFormat("￥########0.##");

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

    /**
     * Fixes the layout resource; the public constructor accepts any layout, which must contain
     * every id looked up below.
     */
    public static ViewHolderOrderYuehuaSend create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderOrderYuehuaSend(groupAdapter, inflater, parent, R.layout.zcool_hw_module_orders_sub_sendyuehua_view_holder);
    }

    public ViewHolderOrderYuehuaSend(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        // Lookups run once per holder, and the results are reused on every update while the holder
        // is recycled.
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
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);
        final OrderNotice item = (OrderNotice) object;

        // Listeners are set again on every bind because they capture the current item; without
        // this, a recycled holder would open the previous row's order.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDetail(v.getContext(), item);
                }
            }
        });
        mFeedHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    // Only the profile path checks the network first; a row click that falls back
                    // to openProfile does not.
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openProfile(v.getContext(), item);
                    }
                }
            }
        });

        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));
        mFeedHeadUsername.setText(item.getUsername());
        Date time = item.time;
        // Each optional view is set to VISIBLE or GONE in both branches, because a recycled holder
        // keeps the visibility left by its previous item.
        if (time == null) {
            mFeedHeadTime.setVisibility(View.GONE);
        } else {
            mFeedHeadTime.setVisibility(View.VISIBLE);
            mFeedHeadTime.setText(mTimeFormat.format(time));
        }

        String photoUrl = item.getPhotoUrl();
        // TextUtils.isEmpty treats both null and an empty string as absent, so the image view is
        // hidden.
        if (TextUtils.isEmpty(photoUrl)) {
            mFeedPhoto.setVisibility(View.GONE);
        } else {
            mFeedPhoto.setVisibility(View.VISIBLE);
            SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(photoUrl));
        }

        String drawingUrl = item.getDrawingUrl();
        if (TextUtils.isEmpty(drawingUrl)) {
            mFeedDrawing.setVisibility(View.GONE);
        } else {
            mFeedDrawing.setVisibility(View.VISIBLE);
            SimpleDraweeViewHelper.setImageURI(mFeedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(drawingUrl));
        }

        mFeedExtraTitle.setText(item.getFormatText());

        CharSequence extraText = item.getFormatDesc();
        if (TextUtils.isEmpty(extraText)) {
            mFeedExtraDesc.setVisibility(View.GONE);
        } else {
            mFeedExtraDesc.setVisibility(View.VISIBLE);
            mFeedExtraDesc.setText(extraText);
        }

        // The amount is always written; the visibility of the money panel is never changed here.
        mFeedExtraMoney.setText(mMoneyFormat.format(item.amount));
    }

    private void openDetail(Context context, OrderNotice item) {
        // A null item or an orderId of 0 or below makes the row click do nothing.
        if (item != null && item.orderId > 0) {
            int drawingId = item.getDrawingId();
            if (drawingId > 0) {
                // A positive drawingId never falls back to the profile: when isYuehuaIng() is
                // true, the click simply does nothing.
                if (!item.isYuehuaIng()) {
                    openDrawingDetail(context, drawingId);
                }
            } else {
                openProfile(context, item);
            }
        }
    }

    // 依次尝试: 用户, 画的作者, 照片的作者
    private void openProfile(Context context, OrderNotice item) {
        // The first positive id wins. With userId 0 and drawingUserId 7, profile 7 opens and the
        // photo user is never read. If all three ids are 0 or negative, nothing opens.
        int fromUserId = item.getUserId();
        if (fromUserId > 0) {
            Intent intent = ProfileActivity.startIntent(context, fromUserId);
            context.startActivity(intent);
        } else {
            int drawingUserId = item.getDrawingUserId();
            if (drawingUserId > 0) {
                Intent intent = ProfileActivity.startIntent(context, drawingUserId);
                context.startActivity(intent);
            } else {
                int photoUserId = item.getPhotoUserId();
                if (photoUserId > 0) {
                    Intent intent = ProfileActivity.startIntent(context, photoUserId);
                    context.startActivity(intent);
                }
            }
        }
    }

    private void openDrawingDetail(Context context, int drawingId) {
        // Repeats the caller's check, so a direct call with 0 or a negative id starts nothing.
        if (drawingId > 0) {
            context.startActivity(DrawingDetailActivity.startIntent(context, drawingId));
        }
    }
}
