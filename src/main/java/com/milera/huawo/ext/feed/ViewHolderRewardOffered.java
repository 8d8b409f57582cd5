/*
 * Binds an OrdersRewardOffered entry. A tap on the row opens the detail screen, and a tap on the
 * user area opens the poster's profile. The action button is hidden on each bind and then shown
 * with one of two labels chosen by showDraw and showContinueDraw. That choice depends on the
 * logged-in user id from SessionManager, the order's own acceptance state and whether
 * DoodleManager holds a draft for that user. All taps share one SimpleEventTag gate.
 */
package com.milera.huawo.ext.feed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.ixtenor.acommon.widget.RecyclerViewGroupAdapter;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.profile.ProfileActivity;
import com.milera.huawo.module.rewardoffereddetail.RewardOfferedDetailActivity;

public class ViewHolderRewardOffered extends RecyclerViewGroupAdapter.RecyclerViewGroupHolder {

    private static final String TAG = "ViewHolderRewardOffered";

    public static ViewHolderRewardOffered create(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent) {
        return new ViewHolderRewardOffered(groupAdapter, inflater, parent, R.layout.zcool_hw_ext_feed_view_holder_rewardoffered);
    }

    /**
     * Shared click gate: the row, user-area and action listeners all call mark with the same
     * mClickEvent.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500);
    private EventTag mClickEvent = EventTag.newTag();

    private View mFeedPhoto;
    private View mFeedPhotoUser;
    private View mFeedPhotoAvatar;
    private TextView mFeedPhotoUsername;
    private View mFeedMoneyPanel;
    private TextView mFeedMoneyText;
    private TextView mFeedExtraInfo;
    private TextView mFeedStatusText;
    private TextView mFeedActionDraw;

    public ViewHolderRewardOffered(RecyclerViewGroupAdapter groupAdapter, LayoutInflater inflater, ViewGroup parent, int layout) {
        super(groupAdapter, inflater, parent, layout);

        mFeedPhoto = ViewUtil.findViewByID(itemView, R.id.feed_photo);
        mFeedPhotoUser = ViewUtil.findViewByID(itemView, R.id.feed_photo_user);
        mFeedPhotoAvatar = ViewUtil.findViewByID(itemView, R.id.feed_photo_avatar);
        mFeedPhotoUsername = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_photo_username);
        mFeedMoneyPanel = ViewUtil.findViewByID(itemView, R.id.feed_money_panel);
        mFeedMoneyText = (TextView) ViewUtil.findViewByID(mFeedMoneyPanel, R.id.feed_money_text);
        mFeedExtraInfo = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_extra_info);
        mFeedStatusText = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_status_text);
        mFeedActionDraw = (TextView) ViewUtil.findViewByID(itemView, R.id.feed_action_draw);
    }

    @Override
    protected void update(@NonNull Object object, int position) {
        super.update(object, position);

        // The button is reset to hidden with no listener before anything else. Only the two label
        // branches make it visible again, so a recycled row whose earlier item showed the button
        // hides it when neither case applies.
        mFeedActionDraw.setVisibility(View.GONE);
        mFeedActionDraw.setOnClickListener(null);

        final OrdersRewardOffered item = (OrdersRewardOffered) object;

        // Whole-row tap opens the detail screen. The user area carries its own listener, so a tap
        // there opens the profile instead.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDetail(v.getContext(), item);
                }
            }
        });

        SimpleDraweeViewHelper.setImageURI(mFeedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(item.getPhotoUrl()));

        mFeedPhotoUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Intent intent = ProfileActivity.startIntent(v.getContext(), item.UserId);
                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
        SimpleDraweeViewHelper.setImageURI(mFeedPhotoAvatar, ImageUrlUtil.getSmallAvatarImage(item.getUserAvatar()));
        mFeedPhotoUsername.setText(item.getUsername());
        mFeedMoneyText.setText(item.getMoneyFormatString());
        mFeedExtraInfo.setText(item.getExtraInfoFormatString());
        mFeedStatusText.setText(item.getStatusFormatString());
        // showDraw returns false whenever showContinueDraw is true, so at most one label applies.
        // For example, take another user's ongoing order with no accept record and no draft:
        // showContinueDraw is false, and showDraw returns isIng(), which is true, so the button
        // reads 揭榜.
        if (showDraw(item)) {
            mFeedActionDraw.setText("揭榜");
            mFeedActionDraw.setVisibility(View.VISIBLE);
        } else if (showContinueDraw(item)) {
            mFeedActionDraw.setText("继续画");
            mFeedActionDraw.setVisibility(View.VISIBLE);
        }
        // Set on every bind. When the button stays GONE it receives no taps, so this listener only
        // matters in the two visible cases.
        mFeedActionDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openDrawingDoodle(v.getContext(), item);
                }
            }
        });
    }

    /**
     * Returns false without navigating when the id is not positive. Otherwise it starts the detail
     * screen by id and returns true.
     */
    private boolean openDetail(Context context, OrdersRewardOffered item) {
        if (item.id <= 0) {
            return false;
        }

        context.startActivity(RewardOfferedDetailActivity.startIntent(context, item.id));
        return true;
    }

    /**
     * True only if the order is not the current user's, showContinueDraw is false,
     * getAcceptMineEnd() is null and isIng() is true.
     */
    private boolean showDraw(OrdersRewardOffered item) {
        if (item.UserId == SessionManager.getInstance().getUserId()) {
            // 自己发布的征稿不显示
            return false;
        }
        if (showContinueDraw(item)) {
            return false;
        }

        if (item.getAcceptMineEnd() != null) {
            return false;
        }

        return item.isIng();
    }

    /**
     * Shares the own-order, ended-acceptance and isIng checks with showDraw. It then returns true
     * if there is an ongoing accept record, and otherwise only if a draft exists.
     */
    private boolean showContinueDraw(OrdersRewardOffered item) {
        if (item.UserId == SessionManager.getInstance().getUserId()) {
            // 自己发布的征稿不显示
            return false;
        }

        if (item.getAcceptMineEnd() != null) {
            return false;
        }

        if (!item.isIng()) {
            return false;
        }

        if (item.getAcceptMineIng() != null) {
            return true;
        }

        // 是否有草稿存在
        if (DoodleManager.getInstance().getRewardOfferedDraft(item, SessionManager.getInstance().getUserId()) != null) {
            return true;
        }

        return false;
    }

    private void openDrawingDoodle(Context context, OrdersRewardOffered item) {
        // Requires a non-null Photo, a positive order id and a positive PhotoId. Unlike the photo
        // feed, it passes the whole order to the doodle screen.
        if (item == null || item.Photo == null || item.id <= 0 || item.PhotoId <= 0) {
            return;
        }

        context.startActivity(DrawingDoodleActivity.startIntent(context, item));
    }

}
