/*
 * Binds one Notice to a feed row. update fills in the avatar, the username, the optional photo and
 * drawing thumbnails and the two text lines, then sets click listeners that capture the bound
 * item. A tap on the row goes through openNoticeDetail to a detail screen or a profile. A tap on
 * the avatar or username goes through openProfile, but only after a network check. Every listener
 * calls mark on the same SimpleEventTag and EventTag pair, so all of these views share one gate
 * rather than each having its own.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.milera.huawo.ext.api.entity.Notice;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedDetailActivity;

public class ViewHolderNotice extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * A click acts only when mark(mClickEvent) returns true; the row, extra-text, avatar and
     * username listeners all share this one pair.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedHeadAvatar;

    private TextView mFeedHeadUsername;

    private TextView mFeedHeadText;

    private TextView mFeedHeadExtraText;

    private ViewGroup mFeedPhoto;

    private ViewGroup mFeedDrawing;

    /**
     * Supplies the notice layout. A layout passed straight to the constructor must contain all six
     * ids below, because update uses every one of these views without a null check.
     */
    public static ViewHolderNotice create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderNotice(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_notice);
    }

    public ViewHolderNotice(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        // Views are looked up once per holder and reused on every rebind.
        mFeedHeadAvatar = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_head_avatar);

        mFeedHeadUsername = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_username);

        mFeedHeadText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_text);

        mFeedHeadExtraText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_head_extra_text);

        mFeedPhoto = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_photo);

        mFeedDrawing = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_drawing);
    }

    /**
     * Runs on every rebind of a recycled holder. The listeners are set again each time so they
     * capture this item rather than one from an earlier position. Each optional view is set to
     * VISIBLE or GONE explicitly, because a recycled row keeps whatever visibility its previous
     * bind left.
     */
    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // Throws ClassCastException if the adapter binds anything other than a Notice to this
        // holder.
        final Notice item = (Notice) object;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openNoticeDetail(v.getContext(), item);
                }
            }
        });

        // Forwarding to performClick reuses the row listener, so a tap here gets the same gate and
        // openNoticeDetail routing as a tap on the row.
        mFeedHeadExtraText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemView.performClick();
            }
        });

        mFeedHeadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mark is evaluated first, so a click that fails the gate never reaches the
                // network check.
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

        // TextUtils.isEmpty treats null as empty, so a missing URL hides the thumbnail instead of
        // loading nothing.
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

        // The link movement method is set only when the extra text is shown, so that link spans in
        // it can respond to taps.
        CharSequence extraText = item.getFormatExtraText(false, itemView.getContext());
        if (TextUtils.isEmpty(extraText)) {
            mFeedHeadExtraText.setVisibility(View.GONE);
        } else {
            mFeedHeadExtraText.setVisibility(View.VISIBLE);
            mFeedHeadExtraText.setText(extraText);
            mFeedHeadExtraText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A null notice or an id of 0 or less does nothing. Otherwise pageObj.pageType picks the
     * target when it matches a case. An unmatched type or a null pageObj falls back to DrawingId,
     * then to the profile. Example: pageObj null and DrawingId 42 opens drawing detail 42; with
     * DrawingId 0 the profile opens instead.
     */
    private void openNoticeDetail(Context context, Notice item) {
        if (item == null || item.id <= 0) {
            return;
        }

        // Each matched case returns, so the DrawingId fallback below runs only when there is no
        // pageObj or its pageType is not 9, 12 or 7.
        if (item.pageObj != null) {
            switch (item.pageObj.pageType) {
                case 9:
                    openRewardOfferedDetail(context, item.pageObj.pageId);
                    return;
                case 12:
                    openDrawingDetail(context, item.pageObj.pageId);
                    return;
                case 7:
                    openInviteDrawingDetail(context, item.pageObj.pageId);
                    return;
            }
        }

        if (item.DrawingId > 0) {
            openDrawingDetail(context, item.DrawingId);
        } else {
            openProfile(context, item);
        }
    }

    /**
     * Prefers getFromUserId and falls back to the UserId field. If both are 0 or less, nothing
     * starts. Example: fromUserId 0 and UserId 15 opens profile 15.
     */
    private void openProfile(Context context, Notice item) {
        int fromUserId = item.getFromUserId();
        if (fromUserId > 0) {
            Intent intent = ProfileActivity.startIntent(context, fromUserId);
            context.startActivity(intent);
        } else if (item.UserId > 0) {
            Intent intent = ProfileActivity.startIntent(context, item.UserId);
            context.startActivity(intent);
        }
    }

    /**
     * The guard matters because openNoticeDetail passes pageObj.pageId here without checking it.
     */
    private void openDrawingDetail(Context context, int drawingId) {
        if (drawingId > 0) {
            context.startActivity(DrawingDetailActivity.startIntent(context, drawingId));
        }
    }

    /**
     * Does nothing.
     */
    private void openInviteDrawingDetail(Context context, int inviteDrawingId) {
    }

    /**
     * Like openDrawingDetail, this skips ids of 0 or less, since pageId reaches it unchecked.
     */
    private void openRewardOfferedDetail(Context context, int rewardOfferedId) {
        if (rewardOfferedId > 0) {
            context.startActivity(RewardOfferedDetailActivity.startIntent(context, rewardOfferedId));
        }
    }

}
