/*
 * Binds one Drawing feed entry into a recycled row: a header with the author's avatar, name and
 * time, a photo beside a drawing, status flags, like and comment counts, a comment preview and
 * action buttons. Each call to update rebinds every view and replaces the click listeners with new
 * ones that capture the current item, so a recycled row does not act on an earlier entry. Every
 * click handler, directly or through itemView.performClick, shares one SimpleEventTag and one
 * EventTag and goes on only when mark returns true. Most handlers also need NetworkCheckOrTip to
 * pass before they start an activity through the private open helpers or ask the hosting activity
 * for a more dialog.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.app.UmengConfig;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.ext.api.entity.Comment;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.host.DrawingItemMoreHost;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.drawingplayer.DrawingPlayerActivity;
import com.milera.huawo.module.drawingpreview.DrawingPreviewActivity;
import com.milera.huawo.module.profile.ProfileActivity;

/**
 * Row holder for a Drawing in a RecyclerViewGroupAdapter, whose update method receives the bound
 * object and its position.
 */
public class ViewHolderDrawing extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * Factory that inflates the fixed feed drawing layout, whose ids must match every lookup in
     * the fields below.
     */
    public static ViewHolderDrawing create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderDrawing(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_drawing);
    }

    /**
     * Accepts any layout id and passes it to the base holder, so a layout used here must still
     * contain all the ids the field initializers look up.
     */
    public ViewHolderDrawing(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater,
                             ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

    /**
     * One gate shared by every click handler in this holder, so a tap on any view counts against
     * the same mark check as taps on the others.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    /**
     * Single tag passed to every mark call, which makes all the handlers compete for the same gate
     * instead of each having its own.
     */
    private EventTag mClickEvent = EventTag.newTag();

    /**
     * Field initializers run only after the super constructor returns, so itemView is already set
     * for these lookups.
     */
    private ViewGroup mFeedHead = ViewUtil.findViewByID(itemView, R.id.feed_head);
    /**
     * Nested lookups search inside the header group, so mFeedHead must be declared, and therefore
     * initialized, before the fields that use it.
     */
    private View mFeedHeadProfile = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_profile);
    private ViewGroup mFeedHeadAvatar = ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_avatar);
    private TextView mFeedHeadUsername = ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_username);
    private TextView mFeedHeadTime = ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_time);
    private View mFeedFlagOrderSwitch = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_order_switch_flag);
    private View mFeedHeadMore = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_more);
    private ViewGroup mFeedPhoto = ViewUtil.findViewByID(itemView, R.id.feed_photo);
    private ViewGroup mFeedDrawing = ViewUtil.findViewByID(itemView, R.id.feed_drawing);
    private TextView mFeedPhotoUsername = ViewUtil.findViewByID(itemView, R.id.feed_photo_username);
    private View mFeedFlagYuehua = ViewUtil.findViewByID(itemView, R.id.feed_flag_yuehua);
    private View mFeedFlagXuanshang = ViewUtil.findViewByID(itemView, R.id.feed_flag_xuanshang);
    private View mFeedFlagMaster = ViewUtil.findViewByID(itemView, R.id.feed_flag_master);
    private View mFeedFlagRecommend = ViewUtil.findViewByID(itemView, R.id.feed_flag_recommend);
    private TextView mFeedCommentPreview = ViewUtil.findViewByID(itemView, R.id.feed_comment_preview);
    private TextView mFeedCommentMore = ViewUtil.findViewByID(itemView, R.id.feed_comment_more);
    private TextView mFeedActionLike = ViewUtil.findViewByID(itemView, R.id.feed_action_like);
    private TextView mFeedActionComment = ViewUtil.findViewByID(itemView, R.id.feed_action_comment);
    private View mFeedActionPlay = ViewUtil.findViewByID(itemView, R.id.feed_action_play);
    private View mFeedActionDraw = ViewUtil.findViewByID(itemView, R.id.feed_action_draw);

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // Final, so the anonymous listeners below capture this exact item until the next bind
        // replaces them.
        final Drawing item = (Drawing) object;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openDrawingDetail(v.getContext(), item);
                    }
                }
            }
        });

        // Delegates to the row's own listener, so tapping the preview opens the detail screen
        // through the same gate and network check.
        mFeedCommentPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.performClick();
            }
        });

        // mFeedHead
        // avatar
        mFeedHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickUsernameOrAvatar();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.UserId);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));
        mFeedHeadUsername.setText(item.getUsername());
        mFeedHeadTime.setText(item.getHumanCreatedTime());

        // Both branches set visibility because views are reused: a flag left VISIBLE for one item
        // would otherwise stay visible for the next. The other flags below follow the same rule.
        if (item.isUserOrderSwitch()) {
            mFeedFlagOrderSwitch.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagOrderSwitch.setVisibility(View.GONE);
        }
        // Opens the same profile as the header, but records a different analytics event.
        mFeedFlagOrderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickYueHua();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.UserId);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        // more
        mFeedHeadMore.setOnClickListener(new View.OnClickListener() {
            // Network is checked before the more dialog is requested, so offline taps only show
            // the tip.
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickMore();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        onItemMoreClick(v.getContext(), item);
                    }
                }
            }
        });

        // mFeedPhoto
        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

        // mFeedDrawing
        SimpleDraweeViewHelper.setImageURI(mFeedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getDrawingUrl()));

        // A photo tap passes false and a drawing tap passes true, so the preview starts on the
        // matching image.
        mFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickPhoto();
                    openDrawingPreview(v.getContext(), item, false);
                }
            }
        });
        mFeedDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickDrawing();
                    openDrawingPreview(v.getContext(), item, true);
                }
            }
        });

        // mFeedPhotoUsername
        mFeedPhotoUsername.setText(item.getPhotoUsername());
        // Opens the profile of the photo's owner, which can differ from the post author used by
        // the header.
        mFeedPhotoUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickUsernameOrAvatar();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.getPhotoUserId());
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        // mFeedFlagYuehua
        if (item.isYuehua()) {
            mFeedFlagYuehua.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagYuehua.setVisibility(View.GONE);
        }

        // mFeedFlagXuanshang
        if (item.isXuanshang()) {
            mFeedFlagXuanshang.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagXuanshang.setVisibility(View.GONE);
        }

        // mFeedFlagMaster
        if (item.isMaster()) {
            mFeedFlagMaster.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagMaster.setVisibility(View.GONE);
        }

        // mFeedFlagRecommend
        if (item.isRecommend()) {
            mFeedFlagRecommend.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagRecommend.setVisibility(View.GONE);
        }

        // mFeedActionLike
        mFeedActionLike.setOnClickListener(new View.OnClickListener() {
            // Optimistic toggle: the local state and the button change first, then the request is
            // chosen from the new state. For example, if isLiked was false, toggleLiked makes it
            // true, syncLikeStatus selects the button and drawingLike(item.id) is sent.
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickLike();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        item.toggleLiked();
                        syncLikeStatus(item);
                        if (item.isLiked()) {
                            WeakRequest.drawingLike(item.id);
                        } else {
                            WeakRequest.drawingUnlike(item.id);
                        }
                    }
                }
            }
        });
        // Sets the selected state and count on every bind, so a recycled button shows this item's
        // like state and not the last one's.
        syncLikeStatus(item);

        // mFeedActionComment
        mFeedActionComment.setText(item.getCommentCountString());
        mFeedActionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickComment();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openDrawingDetail(v.getContext(), item);
                    }
                }
            }
        });

        // mFeedCommentPreview
        Comment commentPreview = item.getCommentPreview();
        // A missing comment and one that formats to empty text are both hidden, and the text is
        // cleared so no older comment remains in the reused view.
        if (commentPreview == null) {
            mFeedCommentPreview.setText(null);
            mFeedCommentPreview.setVisibility(View.GONE);
        } else {
            CharSequence content = commentPreview.createFormattedCommentClickSpan(true, itemView.getContext());
            if (TextUtils.isEmpty(content)) {
                mFeedCommentPreview.setText(null);
                mFeedCommentPreview.setVisibility(View.GONE);
            } else {
                mFeedCommentPreview.setVisibility(View.VISIBLE);
                mFeedCommentPreview.setText(content);
                // LinkMovementMethod lets the clickable spans in the formatted comment react to
                // taps.
                mFeedCommentPreview.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // mFeedCommentMore
        CharSequence commentMore = item.getCommentMore();
        mFeedCommentMore.setText(commentMore);
        // The label is hidden when getCommentMore returns null or empty text, and shown otherwise.
        if (TextUtils.isEmpty(commentMore)) {
            mFeedCommentMore.setVisibility(View.GONE);
        } else {
            mFeedCommentMore.setVisibility(View.VISIBLE);
        }
        mFeedCommentMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickCommentMore();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openDrawingDetail(v.getContext(), item);
                    }
                }
            }
        });

        // mFeedActionPlay
        if (item.getPlayId() > 0) {
            mFeedActionPlay.setVisibility(View.VISIBLE);
            mFeedActionPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        UmengConfig.eventFeedClickReplay();
                        onItemPlayClick(v.getContext(), item);
                    }
                }
            });
        } else {
            mFeedActionPlay.setVisibility(View.GONE);
            mFeedActionPlay.setOnClickListener(null);
        }

        // mFeedActionDraw
        mFeedActionDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickStartDraw();
                    openDrawingDoodle(v.getContext(), item);
                }
            }
        });

    }

    /**
     * Shows the more dialog only when the adapter is a FeedAdapter with a non-null fragment whose
     * activity implements DrawingItemMoreHost. In any other case the tap does nothing, and this
     * holder is passed along with the drawing so the host can refer back to the row.
     */
    private void onItemMoreClick(Context context, Drawing drawing) {
        if (groupAdapter instanceof FeedAdapter) {
            FeedAdapter feedAdapter = (FeedAdapter) groupAdapter;
            FeedFragment feedFragment = feedAdapter.getFeedFragment();
            if (feedFragment != null) {
                FragmentActivity activity = SystemUtil.getActivityFromFragment(feedFragment);
                if (activity instanceof DrawingItemMoreHost) {
                    ((DrawingItemMoreHost) activity).showMoreDialog(this, drawing);
                }
            }
        }
    }

    /**
     * Starts the player with the item's play id; update attaches this only when that id is
     * positive.
     */
    private void onItemPlayClick(Context context, Drawing drawing) {
        context.startActivity(DrawingPlayerActivity.startIntent(context, drawing.getPlayId()));
    }

    /**
     * Keeps the selected state of the like button equal to isLiked, and its text equal to the like
     * count, after a bind or a toggle.
     */
    private void syncLikeStatus(Drawing item) {
        if (item.isLiked()) {
            mFeedActionLike.setSelected(true);
        } else {
            mFeedActionLike.setSelected(false);
        }
        mFeedActionLike.setText(item.getLikeCountString());
    }

    /**
     * Needs a positive drawing id and a non-null Photo with a positive id; otherwise it returns
     * without starting anything, and the Photo object itself is passed to the doodle screen.
     */
    private void openDrawingDoodle(Context context, Drawing item) {
        if (item == null || item.id <= 0 || item.Photo == null || item.Photo.id <= 0) {
            return;
        }

        context.startActivity(DrawingDoodleActivity.startIntent(context, item.Photo));
    }

    /**
     * Returns silently for a null item or a non-positive id; the detail screen receives only the
     * id, not the item.
     */
    private void openDrawingDetail(Context context, Drawing item) {
        if (item == null || item.id <= 0) {
            return;
        }
        context.startActivity(DrawingDetailActivity.startIntent(context, item.id));
    }

    /**
     * Same id guard as openDrawingDetail, but the whole item is passed along with the flag that
     * chooses which image the preview shows first.
     */
    private void openDrawingPreview(Context context, Drawing item, boolean defaultViewDrawing) {
        if (item == null || item.id <= 0) {
            return;
        }

        context.startActivity(DrawingPreviewActivity.startIntent(context, item, defaultViewDrawing));
    }

}
