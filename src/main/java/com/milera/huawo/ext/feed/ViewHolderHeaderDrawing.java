/*
 * Binds one Drawing feed entry into a RecyclerView group holder. update casts the bound object to
 * Drawing and fills the header, the photo and drawing images, the flag badges and the action bar.
 * It also sets fresh click listeners that capture that item. Every listener first asks the shared
 * mSimpleEventTag to mark mClickEvent and acts only when that returns true; most then also need
 * NetworkCheckOrTip to pass before starting an activity or sending a request. Like state lives on
 * the Drawing itself, and syncLikeStatus redraws the like button from it both at bind time and
 * after each toggle.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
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
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.host.DrawingItemMoreHost;
import com.milera.huawo.module.drawingdetail.commenteditor.DrawingDetailCommentEditorActivity;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.drawingplayer.DrawingPlayerActivity;
import com.milera.huawo.module.drawingpreview.DrawingPreviewActivity;
import com.milera.huawo.module.profile.ProfileActivity;

/**
 * Drawing 条目
 */
public class ViewHolderHeaderDrawing extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderHeaderDrawing";

    /**
     * Factory used by the adapter; it fixes the layout to the drawing header resource, while the
     * public constructor accepts any layout that holds the same view ids.
     */
    public static ViewHolderHeaderDrawing create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderHeaderDrawing(
                groupAdapter,
                inflater,
                parent,
                R.layout.zcool_hw_ext_feed_view_holder_header_drawing);
    }

    /**
     * One checker and one tag are shared by every click listener in this holder, so all buttons go
     * through the same mark call; 500 is the checker's only setting here.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    /**
     * Field initializers run after the super constructor has inflated itemView, and in declaration
     * order, so mFeedHead must stay above the views looked up inside it, and mFeedHeadProfile must
     * stay above the avatar, username and time views.
     */
    private ViewGroup mFeedHead = ViewUtil.findViewByID(itemView, R.id.feed_head);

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

    private TextView mFeedActionLike = ViewUtil.findViewByID(itemView, R.id.feed_action_like);
    private TextView mFeedActionComment = ViewUtil.findViewByID(itemView, R.id.feed_action_comment);
    private View mFeedActionPlay = ViewUtil.findViewByID(itemView, R.id.feed_action_play);
    private View mFeedActionDraw = ViewUtil.findViewByID(itemView, R.id.feed_action_draw);

    public ViewHolderHeaderDrawing(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // Unchecked cast: binding anything other than a Drawing throws ClassCastException. This
        // final local is captured by each listener below, so clicks act on the item from the most
        // recent bind.
        final Drawing item = (Drawing) object;

        // 头像
        mFeedHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile by UserId. The analytics event is sent before the
                // network check, so it is counted even when no profile opens.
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

        // Visibility is set in both branches because a recycled holder may still show an earlier
        // item's state; the same holds for the four flags below.
        if (item.isUserOrderSwitch()) {
            mFeedFlagOrderSwitch.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagOrderSwitch.setVisibility(View.GONE);
        }
        // The listener is installed whether or not the flag is visible. It opens the same profile
        // as the avatar but reports a different analytics event.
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

        // 更多
        mFeedHeadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickMore();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // The more dialog is only reached after the network check; onItemMoreClick
                        // then has to find a host before anything shows.
                        onItemMoreClick(v.getContext(), item);
                    }
                }
            }
        });

        // 原图
        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

        // 画作
        SimpleDraweeViewHelper.setImageURI(mFeedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getDrawingUrl()));

        // 查看原图
        mFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickPhoto();
                    // Photo and drawing clicks share openDrawingPreview and differ only in the
                    // flag: false opens the preview on the photo, true on the drawing. Neither
                    // path checks the network.
                    openDrawingPreview(v.getContext(), item, false);
                }
            }
        });

        // 查看画作
        mFeedDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickDrawing();
                    openDrawingPreview(v.getContext(), item, true);
                }
            }
        });

        mFeedPhotoUsername.setText(item.getPhotoUsername());
        mFeedPhotoUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickUsernameOrAvatar();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // This name belongs to the photo's user, so the profile opened here uses
                        // getPhotoUserId, not the author's UserId.
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.getPhotoUserId());
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });

        // 约画
        if (item.isYuehua()) {
            mFeedFlagYuehua.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagYuehua.setVisibility(View.GONE);
        }

        // 悬赏
        if (item.isXuanshang()) {
            mFeedFlagXuanshang.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagXuanshang.setVisibility(View.GONE);
        }

        // 大神作
        if (item.isMaster()) {
            mFeedFlagMaster.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagMaster.setVisibility(View.GONE);
        }

        // 推荐
        if (item.isRecommend()) {
            mFeedFlagRecommend.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagRecommend.setVisibility(View.GONE);
        }

        // like
        mFeedActionLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickLike();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // The like is toggled on the item and redrawn before the request goes out,
                        // and the request follows the new state. For example, an unliked item
                        // becomes liked and drawingLike is sent. The request's result is not read
                        // here, so the shown state stays as toggled.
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
        // Draws the initial like state on each bind; the click path calls the same method, so both
        // paths render the button the same way.
        syncLikeStatus(item);

        // comment
        mFeedActionComment.setText(item.getCommentCountString());
        mFeedActionComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickComment();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        openCommentEditor(v.getContext(), item);
                    }
                }
            }
        });

        // play
        if (item.getPlayId() > 0) {
            // A play id of zero or less means there is no replay, so the button is hidden in that
            // branch.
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
            // Clearing the listener stops a recycled holder from replaying the play id of an item
            // bound earlier.
            mFeedActionPlay.setOnClickListener(null);
        }

        // start draw
        mFeedActionDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickStartDraw();
                    // Starting a drawing needs no network check here; openDrawingDoodle only
                    // checks the item's id.
                    openDrawingDoodle(v.getContext(), item);
                }
            }
        });
    }

    /**
     * Starts the player for the item's play id. It is reachable only from the play button, which
     * is shown only when that id is positive.
     */
    private void onItemPlayClick(Context context, Drawing item) {
        context.startActivity(DrawingPlayerActivity.startIntent(context, item.getPlayId()));
    }

    /**
     * Walks from the adapter to its FeedFragment, then to that fragment's activity. The dialog
     * shows only if the adapter is a FeedAdapter, the fragment is not null and the activity
     * implements DrawingItemMoreHost; if any step fails, the click does nothing. The holder passes
     * itself so the host can refer back to it.
     */
    private void onItemMoreClick(Context context, Drawing item) {
        if (groupAdapter instanceof FeedAdapter) {
            FeedAdapter feedAdapter = (FeedAdapter) groupAdapter;
            FeedFragment fragment = feedAdapter.getFeedFragment();
            if (fragment != null) {
                FragmentActivity fragmentActivity = SystemUtil.getActivityFromFragment(fragment);
                if (fragmentActivity instanceof DrawingItemMoreHost) {
                    ((DrawingItemMoreHost) fragmentActivity).showMoreDialog(this, item);
                }
            }
        }
    }

    /**
     * Requires a non-null item with a positive id, yet starts the doodle screen from item.Photo
     * rather than from the id; an id of 0 or less does nothing.
     */
    private void openDrawingDoodle(Context context, Drawing item) {
        if (item != null && item.id > 0) {
            context.startActivity(DrawingDoodleActivity.startIntent(context, item.Photo));
        }
    }

    /**
     * The selected state marks the button as liked, and the count text is refreshed from the item
     * at the same time.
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
     * Offers the built intent to the adapter first. If the adapter implements
     * AutoEditorDrawingCommentsHost and its dispatch returns true, the host handles opening the
     * editor. Otherwise the holder logs, prints a stack trace and starts the intent itself.
     */
    private void openCommentEditor(Context context, Drawing item) {
        Intent intent = DrawingDetailCommentEditorActivity.startIntent(context, item);
        if (!(groupAdapter instanceof AutoEditorDrawingCommentsHost)
                || !((AutoEditorDrawingCommentsHost) groupAdapter).dispatchAutoEditorDrawingCommentsWithIntent(intent)) {
            CommonLog.d(TAG + " AutoEditorDrawingCommentsHost not found or return false, direct open DrawingDetailCommentEditorActivity (may need fix this logic)");
            new RuntimeException().printStackTrace();
            // 未接收到自动开启评论编辑窗口，则直接启动评论编辑界面
            context.startActivity(intent);
        }
    }

    /**
     * The drawing must be non-null with a positive id; otherwise the click does nothing.
     */
    private void openDrawingPreview(Context context, Drawing drawing, boolean defaultViewDrawing) {
        if (drawing != null && drawing.id > 0) {
            context.startActivity(DrawingPreviewActivity.startIntent(context, drawing, defaultViewDrawing));
        }
    }
}
