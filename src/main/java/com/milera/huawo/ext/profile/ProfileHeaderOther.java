/*
 * Fills in the profile header shown for a user's profile page from a ProfileHeader.Item, and wires
 * its clicks to follow, unfollow, chat, follower and following lists, the large avatar image and
 * the order flow. inflate either reuses the header already in the parent or inflates a fresh one.
 * The constructor looks up every child view once. show may run again for the same header, so each
 * call resets visibility, text and listeners. All click handlers share one SimpleEventTag and one
 * EventTag, so they pass through a single gate rather than one per button.
 */
package com.milera.huawo.ext.profile;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.WeakRequest;
import com.milera.huawo.module.chat.singlechat.SingleChatActivity;
import com.milera.huawo.module.largeimage.LargeImageActivity;
import com.milera.huawo.module.photopicker.PhotoPickerActivity;
import com.milera.huawo.module.startyuehua.StartYuehuaActivity;
import com.milera.huawo.module.userfollower.UserFollowerActivity;
import com.milera.huawo.module.userfollowing.UserFollowingActivity;

public class ProfileHeaderOther extends ProfileHeader {
    private static final String TAG = "ProfileHeaderOther";

    /**
     * Either way the header lives inside parent. With attachToRoot true, LayoutInflater.inflate
     * returns the root, so convertView is the parent itself and the constructor's lookups search
     * from it.
     */
    public static ProfileHeaderOther inflate(LayoutInflater inflater, ViewGroup parent, int profileUserId, int sessionUserId) {
        // Reuse happens only when the parent holds exactly one child with the header's id. Any
        // other content, such as a different header or extra children, is cleared before
        // inflating.
        if (parent.getChildCount() == 1
                && parent.getChildAt(0).getId() == R.id.profile_header_other) {
            return new ProfileHeaderOther(parent, profileUserId, sessionUserId);
        } else {
            parent.removeAllViews();
            View convertView = inflater.inflate(R.layout.zcool_hw_ext_profile_header_other, parent, true);
            return new ProfileHeaderOther(convertView, profileUserId, sessionUserId);
        }
    }

    protected final ViewGroup mProfileHeaderAvatarPan;
    protected final ViewGroup mProfileAvatar;
    protected final View mUserFollowInfo;
    protected final View mUserFollow;
    protected final View mUserUnfollow;

    protected final TextView mProfileSignatureText;
    protected final TextView mActionOrderSwitch;
    protected final ImageView mProfileSex;
    protected final View mActionOrderSwitchLeftPan;
    protected final View mActionOrderSwitchDivider;
    protected final LinearLayout mActionOrderSwitchPan;
    protected final View mActionChatMessage;
    protected final TextView mProfileFansText;
    protected final TextView mProfileFollowText;
    protected final TextView mProfileAddrText;
    protected final TextView mProfileBeenlikedText;

    /**
     * mark is called with mClickEvent in every handler below and in showLargeImage. An action runs
     * only when mark returns true, so one gate covers all buttons.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();

    public ProfileHeaderOther(View convertView, int profileUserId, int sessionUserId) {
        super(profileUserId, sessionUserId);
        mProfileHeaderAvatarPan = ViewUtil.findViewByID(convertView, R.id.profile_header_avatar_pan);
        mProfileAvatar = ViewUtil.findViewByID(convertView, R.id.profile_user_avatar);
        mUserFollowInfo = ViewUtil.findViewByID(convertView, R.id.user_follow_info);
        // The follow and unfollow buttons are searched only inside mUserFollowInfo, not the whole
        // header.
        mUserFollow = ViewUtil.findViewByID(mUserFollowInfo, R.id.user_follow);
        mUserUnfollow = ViewUtil.findViewByID(mUserFollowInfo, R.id.user_unfollow);

        mProfileSignatureText = ViewUtil.findViewByID(convertView, R.id.profile_signature_text);
        mActionOrderSwitch = ViewUtil.findViewByID(convertView, R.id.action_order_switch);
        mProfileSex = ViewUtil.findViewByID(convertView, R.id.profile_sex);
        mActionOrderSwitchLeftPan = ViewUtil.findViewByID(convertView, R.id.action_order_switch_left_pan);
        mActionOrderSwitchDivider = ViewUtil.findViewByID(convertView, R.id.action_order_switch_divider);
        mActionOrderSwitchPan = ViewUtil.findViewByID(convertView, R.id.action_order_switch_pan);
        mActionChatMessage = ViewUtil.findViewByID(convertView, R.id.action_chat_message);
        mProfileFansText = ViewUtil.findViewByID(convertView, R.id.profile_fans_text);
        mProfileFollowText = ViewUtil.findViewByID(convertView, R.id.profile_follow_text);
        mProfileAddrText = ViewUtil.findViewByID(convertView, R.id.profile_addr_text);
        mProfileBeenlikedText = ViewUtil.findViewByID(convertView, R.id.profile_beenliked_text);
    }

    /**
     * Every call sets each view's visibility explicitly, because a reused header may still hold
     * state from an earlier item.
     */
    @Override
    public void show(final Item item) {
        SimpleDraweeViewHelper.setImageURI(mProfileAvatar, ImageUrlUtil.getMiddleAvatarImage(item.getAvatar()));
        SimpleDraweeViewHelper.setImageURI(mProfileHeaderAvatarPan, ImageUrlUtil.getMiddleBlurryImage(item.getAvatar()));
        mProfileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeImage(v.getContext(), item.getAvatar());
            }
        });

        String text = item.getSignature();
        if (TextUtils.isEmpty(text)) {
            mProfileSignatureText.setVisibility(View.GONE);
            // The old text is cleared as well as hidden, so a later show with a signature never
            // briefly shows the previous one.
            mProfileSignatureText.setText(null);
        } else {
            mProfileSignatureText.setVisibility(View.VISIBLE);
            mProfileSignatureText.setText(text);
        }

        // without sex and address the order switch is centered alone
        boolean hideProfileAddrAndSex = true;

        // Only 1 and 2 pick a sex icon. Any other value hides it, including the -1 that a
        // UserCache with no user returns.
        int sex = item.getSex();
        if (sex == 1) {
            hideProfileAddrAndSex = false;
            mProfileSex.setVisibility(View.VISIBLE);
            mProfileSex.setImageResource(R.drawable.zcool_hw_ic_sex_male);
        } else if (sex == 2) {
            hideProfileAddrAndSex = false;
            mProfileSex.setVisibility(View.VISIBLE);
            mProfileSex.setImageResource(R.drawable.zcool_hw_ic_sex_female);
        } else {
            mProfileSex.setVisibility(View.GONE);
        }

        text = item.getAddrText();
        // The address text is set even when empty. It counts toward keeping the left pane only
        // when it is non-empty.
        mProfileAddrText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            hideProfileAddrAndSex = false;
        }

        // This is true only when sex is neither 1 nor 2 and the address is empty. For example, sex
        // 0 with address "" hides the pane, while sex 0 with any address keeps it and left-aligns
        // the switch.
        if (hideProfileAddrAndSex) {
            mActionOrderSwitchLeftPan.setVisibility(View.GONE);
            mActionOrderSwitchDivider.setVisibility(View.GONE);
            mActionOrderSwitchPan.setGravity(Gravity.CENTER);
            mActionOrderSwitch.setGravity(Gravity.CENTER);
        } else {
            mActionOrderSwitchLeftPan.setVisibility(View.VISIBLE);
            mActionOrderSwitchDivider.setVisibility(View.VISIBLE);
            mActionOrderSwitchPan.setGravity(Gravity.LEFT);
            mActionOrderSwitch.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        // The follow area is always made visible, and exactly one of the two buttons shows, chosen
        // by item.isFollow().
        mUserFollowInfo.setVisibility(View.VISIBLE);
        if (item.isFollow()) {
            mUserFollow.setVisibility(View.GONE);
            mUserUnfollow.setVisibility(View.VISIBLE);
        } else {
            mUserFollow.setVisibility(View.VISIBLE);
            mUserUnfollow.setVisibility(View.GONE);
        }

        mUserFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        // The update is optimistic. The item flag and the buttons flip before
                        // WeakRequest is sent, and nothing here checks the request's result or
                        // rolls back. When the network check fails, nothing changes.
                        item.setFollow(true);

                        mUserFollow.setVisibility(View.GONE);
                        mUserUnfollow.setVisibility(View.VISIBLE);
                        WeakRequest.followUser(item.getUserId());
                    }
                }
            }
        });
        mUserUnfollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        item.setFollow(false);

                        mUserFollow.setVisibility(View.VISIBLE);
                        mUserUnfollow.setVisibility(View.GONE);
                        WeakRequest.unfollowUser(item.getUserId());
                    }
                }
            }
        });

        // The listener is cleared first, so a call with empty order text leaves no handler from an
        // earlier item on the hidden view.
        mActionOrderSwitch.setOnClickListener(null);
        CharSequence orderSwitchText = item.getOrderSwitchFormatText();
        if (TextUtils.isEmpty(orderSwitchText)) {
            mActionOrderSwitch.setVisibility(View.GONE);
        } else {
            mActionOrderSwitch.setVisibility(View.VISIBLE);
            mActionOrderSwitch.setText(orderSwitchText);
            mActionOrderSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleEventTag.mark(mClickEvent)) {
                        // The text can show while ordering is off, as with the not-enabled text
                        // from UserCache. Such a click passes the gate but does nothing unless
                        // isOrderSwitch() is true and the network check passes.
                        if (item.isOrderSwitch() && NetworkCheckOrTip.checkNetworkOrTip()) {
                            startYuehua(v.getContext(), item);
                        }
                    }
                }
            });
        }

        // The count texts come already formatted from the item. UserCache clamps negative counts
        // to 0.
        mProfileBeenlikedText.setText(item.getBeenlikedText());
        mProfileFansText.setText(item.getFansText());
        mProfileFollowText.setText(item.getFollowText());

        mProfileFansText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Context context = v.getContext();
                        context.startActivity(UserFollowerActivity.startIntent(context, item.getUserId()));
                    }
                }
            }
        });

        mProfileFollowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    if (NetworkCheckOrTip.checkNetworkOrTip()) {
                        Context context = v.getContext();
                        context.startActivity(UserFollowingActivity.startIntent(context, item.getUserId()));
                    }
                }
            }
        });

        // Unlike the list and follow buttons, chat opens without a network check, passing only the
        // shared click gate.
        mActionChatMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    CommonLog.d("ProfileHeaderOther click chat message");
                    Context context = v.getContext();
                    context.startActivity(SingleChatActivity.startIntent(context, item.getUserId()));
                }
            }
        });
    }

    /**
     * The yuehua screen is not started here. Its intent is wrapped in a PendingIntent and handed
     * to the photo picker. FLAG_ONE_SHOT lets that PendingIntent be sent only once, and
     * FLAG_UPDATE_CURRENT puts this user's extras into one left unsent by an earlier picker.
     */
    private void startYuehua(Context context, Item item) {
        // This is reached only after isOrderSwitch() was true. For a UserCache, getOrderMoney
        // therefore returns the price here and not -1.
        int uid = item.getUserId();
        String avatar = item.getAvatar();
        String username = item.getUsername();
        int orderMoney = item.getOrderMoney();
        Intent intent = StartYuehuaActivity.startIntent(context, uid, avatar, username, orderMoney);

        // Request code 0 and the same target activity on every call mean all calls share one
        // PendingIntent slot. That is why FLAG_UPDATE_CURRENT replaces the extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        intent = PhotoPickerActivity.startIntent(context, pendingIntent);
        context.startActivity(intent);
    }

    /**
     * The avatar click also goes through the shared gate. A tap right after another guarded click
     * may be ignored, depending on what mark returns.
     */
    private void showLargeImage(Context context, String avatar) {
        if (mSimpleEventTag.mark(mClickEvent)) {
            context.startActivity(LargeImageActivity.startIntent(context, avatar));
        }
    }

}
