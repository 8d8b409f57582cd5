/*
 * Binds an OrderNotice to a feed row. update fills in the avatar, the username, the optional
 * thumbnails and the texts. It also shows a draw button, but only when drawingId is greater than
 * 0, isYuehuaIng() holds and the photo user is not the session user. A row tap goes through
 * openNoticeDetail, which opens the doodle screen, drawing detail or a profile. The avatar and
 * username open a profile after a network check. All listeners call mark on one shared
 * SimpleEventTag and EventTag pair, so they are gated together.
 */
package com.milera.huawo.ext.feed;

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
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.profile.ProfileActivity;

public class ViewHolderOrderNotice extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * Shared gate; a click acts only when mark(mClickEvent) returns true, and all four listeners
     * below use this same pair.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedHeadAvatar;

    private TextView mFeedHeadUsername;

    private TextView mFeedHeadText;

    private TextView mFeedHeadExtraText;

    private ViewGroup mFeedPhoto;

    private ViewGroup mFeedDrawing;

    private View mItemActionDraw;

    public static ViewHolderOrderNotice create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderOrderNotice(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_order_notice);
    }

    /**
     * All seven views found here are used in update without a null check, so a layout passed in
     * must contain every id.
     */
    public ViewHolderOrderNotice(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        mFeedHeadAvatar = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_head_avatar);

        mFeedHeadUsername = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_username);

        mFeedHeadText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_text);

        mFeedHeadExtraText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_extra_text);

        mFeedPhoto = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_photo);

        mFeedDrawing = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_drawing);

        mItemActionDraw = (View) ViewUtil.findViewByID(itemView, R.id.item_action_draw);
    }

    /**
     * Runs on every rebind. The listeners are set again so they capture this item, and each view's
     * visibility is set explicitly so nothing carries over from the row's previous item.
     */
    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        final OrderNotice item = (OrderNotice) object;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openNoticeDetail(v.getContext(), item);
                }
            }
        });

        // The button is reset to GONE first so a recycled row cannot keep it from an earlier item.
        // The three conditions match the doodle branch in openNoticeDetail, so the button and a
        // row tap agree on when the doodle screen applies.
        mItemActionDraw.setVisibility(View.GONE);
        int drawingId = item.getDrawingId();
        if (drawingId > 0 && item.isYuehuaIng() && item.getPhotoUserId() != SessionManager.getInstance().getUserId()) {
            mItemActionDraw.setVisibility(View.VISIBLE);
        }
        // The listener is attached even while the button is GONE; a GONE view takes no taps, so
        // this is harmless.
        mItemActionDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDrawingDoodle(v.getContext(), item);
                }
            }
        });

        mFeedHeadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark runs before the network check, so a click that fails the gate skips the
                // check entirely.
                if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                    openProfile(v.getContext(), item);
                }
            }
        });

        mFeedHeadUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                    openProfile(v.getContext(), item);
                }
            }
        });

        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));

        mFeedHeadUsername.setText(item.getUsername());

        String photoUrl = item.getPhotoUrl();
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

        mFeedHeadText.setText(item.getFormatText());

        // Uses getFormatDesc and sets no link movement method, unlike the plain notice row.
        CharSequence extraText = item.getFormatDesc();
        if (TextUtils.isEmpty(extraText)) {
            mFeedHeadExtraText.setVisibility(View.GONE);
        } else {
            mFeedHeadExtraText.setVisibility(View.VISIBLE);
            mFeedHeadExtraText.setText(extraText);
        }
    }

    /**
     * An orderId of 0 or less does nothing. With drawingId greater than 0, an item where
     * isYuehuaIng() holds opens the doodle screen only when the photo user is not the session
     * user; otherwise the tap does nothing. An item where it does not hold opens drawing detail. A
     * drawingId of 0 or less falls back to the profile. Example: drawingId 8 with isYuehuaIng()
     * false opens drawing detail 8.
     */
    private void openNoticeDetail(Context context, OrderNotice item) {
        if (item == null || item.orderId <= 0) {
            return;
        }

        int drawingId = item.getDrawingId();
        if (drawingId > 0) {
            if (item.isYuehuaIng()) {
                if (item.getPhotoUserId() != SessionManager.getInstance().getUserId()) {
                    openDrawingDoodle(context, item);
                }
            } else {
                openDrawingDetail(context, drawingId);
            }
        } else {
            openProfile(context, item);
        }
    }

    /**
     * The orderId guard is repeated here because the draw button calls this method directly,
     * bypassing openNoticeDetail. The whole item is handed to the intent builder, not just an id.
     */
    private void openDrawingDoodle(Context context, OrderNotice item) {
        if (item == null || item.orderId <= 0) {
            return;
        }
        context.startActivity(DrawingDoodleActivity.startIntent(context, item));
    }

    /**
     * Takes the first id above 0 in this order: getUserId, getDrawingUserId, getPhotoUserId. If
     * none is above 0, nothing starts. Example: userId 0, drawingUserId 0 and photoUserId 31 opens
     * profile 31.
     */
    private void openProfile(Context context, OrderNotice item) {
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

    /**
     * Callers pass a drawingId already checked to be above 0, so this guard only repeats that
     * check.
     */
    private void openDrawingDetail(Context context, int drawingId) {
        if (drawingId > 0) {
            context.startActivity(DrawingDetailActivity.startIntent(context, drawingId));
        }
    }

}
