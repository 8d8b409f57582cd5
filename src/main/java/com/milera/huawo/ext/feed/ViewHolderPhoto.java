/*
 * Binds a Drawing feed entry to a row with a header (avatar, username, creation time, an optional
 * order-switch flag and a more button), a photo and a draw action. The constructor looks up every
 * view once. The update method runs on each bind: it fills the views and replaces all five click
 * listeners, so a recycled row always acts on the item it currently shows. Every handler first
 * calls mark on the same SimpleEventTag with the same EventTag and acts only when mark returns
 * true, so all taps in one row pass through one shared gate.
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

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.app.UmengConfig;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.host.DrawingItemMoreHost;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.drawingpreview.DrawingPreviewActivity;
import com.milera.huawo.module.profile.ProfileActivity;

public class ViewHolderPhoto extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    /**
     * Factory that fixes the photo layout, so callers supply only the adapter, inflater and
     * parent.
     */
    public static ViewHolderPhoto create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderPhoto(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_photo);
    }

    /**
     * One gate for the whole row: the five listeners all call mark with mClickEvent on this
     * instance, which is built with 500. None of them has a separate tag.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private ViewGroup mFeedHead;
    private View mFeedHeadProfile;
    private ViewGroup mFeedHeadAvatar;
    private TextView mFeedHeadUsername;
    private TextView mFeedHeadTime;
    private View mFeedFlagOrderSwitch;
    private View mFeedHeadMore;

    private ViewGroup mFeedPhoto;

    private View mFeedActionDraw;

    public ViewHolderPhoto(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent,
                layout
        );
        // Header children are searched inside mFeedHead, and the avatar, name and time inside
        // mFeedHeadProfile. Their ids therefore only need to be found under that parent, while the
        // photo and draw action are searched from itemView.
        mFeedHead = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_head);
        mFeedHeadProfile = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_profile);
        mFeedHeadAvatar = (ViewGroup) ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_avatar);
        mFeedHeadUsername = (TextView) ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_username);
        mFeedHeadTime = (TextView) ViewUtil.findViewByID(mFeedHeadProfile, R.id.feed_head_time);
        mFeedFlagOrderSwitch = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_order_switch_flag);
        mFeedHeadMore = ViewUtil.findViewByID(mFeedHead, R.id.feed_head_more);

        mFeedPhoto = (ViewGroup) ViewUtil.findViewByID(itemView, R.id.feed_photo);

        mFeedActionDraw = ViewUtil.findViewByID(itemView, R.id.feed_action_draw);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        final Drawing item = (Drawing) object;

        // The anonymous listener captures the final item from this bind, so it must be set again
        // on every update; leaving it unset would open the previous item's profile after
        // recycling.
        mFeedHeadProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickUsernameOrAvatar();
                    // The profile, order-switch and more actions check the network first and do
                    // nothing if that check fails. The photo preview and draw actions skip this
                    // check.
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.getPhotoUserId());
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        SimpleDraweeViewHelper.setImageURI(mFeedHeadAvatar, ImageUrlUtil.getSmallAvatarImage(item.getPhotoUserAvatar()));
        mFeedHeadUsername.setText(item.getPhotoUsername());
        mFeedHeadTime.setText(item.getHumanPhotoCreatedTime());
        // Both branches set the visibility because a recycled row may still carry the previous
        // item's state.
        if (item.isPhotoUserOrderSwitch()) {
            mFeedFlagOrderSwitch.setVisibility(View.VISIBLE);
        } else {
            mFeedFlagOrderSwitch.setVisibility(View.GONE);
        }
        // Opens the same profile as the header but logs a different analytics event.
        mFeedFlagOrderSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickYueHua();
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.getPhotoUserId());
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        mFeedHeadMore.setOnClickListener(new View.OnClickListener() {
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

        mFeedPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    UmengConfig.eventFeedClickPhoto();
                    openDrawingPreview(v.getContext(), item, false);
                }
            }
        });
        // Loads the photo through the half-screen-width 3x4 URL variant of the photo URL.
        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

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
     * The more dialog is reached only through a chain: the adapter must be a FeedAdapter, its
     * fragment must be non-null, and that fragment's activity must implement DrawingItemMoreHost.
     * If any link fails, the tap does nothing. The holder passes itself so the host can act on
     * this row.
     */
    private void onItemMoreClick(Context context, Drawing item) {
        if (groupAdapter instanceof FeedAdapter) {
            FeedAdapter feedAdapter = (FeedAdapter) groupAdapter;
            FeedFragment fragment = feedAdapter.getFeedFragment();
            if (fragment != null) {
                FragmentActivity activity = SystemUtil.getActivityFromFragment(fragment);
                if (activity instanceof DrawingItemMoreHost) {
                    // 由宿主显示更多操作的对话框
                    ((DrawingItemMoreHost) activity).showMoreDialog(this, item);
                }
            }
        }
    }

    private void openDrawingDoodle(Context context, Drawing item) {
        // Requires a positive id on both the drawing and its Photo. The doodle screen is started
        // with item.Photo rather than with the Drawing itself.
        if (item == null || item.id <= 0 || item.Photo == null || item.Photo.id <= 0) {
            return;
        }

        // 直接跳转画画界面
        context.startActivity(DrawingDoodleActivity.startIntent(context, item.Photo));
    }

    /**
     * A non-positive id ends the call without navigating. The photo tap passes false for
     * defaultViewDrawing.
     */
    private void openDrawingPreview(Context context, Drawing item, boolean defaultViewDrawing) {
        if (item == null || item.id <= 0) {
            return;
        }

        context.startActivity(DrawingPreviewActivity.startIntent(context, item, defaultViewDrawing));
    }

}
