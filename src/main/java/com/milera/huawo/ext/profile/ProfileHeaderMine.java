/*
 * Renders the header for a viewer looking at their own profile: avatar over a blurred copy,
 * signature, sex, address, order-taking switch, counts, and entries to orders and balance. inflate
 * reuses or creates the layout, the constructor looks up its views, and show(Item) rewrites every
 * view and reattaches the click handlers each time it runs. Changing the order switch goes through
 * a popup or a notice dialog, then Item.setOrderSwitch; show runs again only when that returns
 * true. All click handlers share one SimpleEventTag and EventTag, so they pass through the same
 * mark() gate.
 */
package com.milera.huawo.ext.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.SimpleEventTag;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.NetworkCheckOrTip;
import com.milera.huawo.ext.SimpleDialog;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.SimpleListPopupWindow;
import com.milera.huawo.module.cash.CashActivity;
import com.milera.huawo.module.largeimage.LargeImageActivity;
import com.milera.huawo.module.orders.OrdersActivity;
import com.milera.huawo.module.userfollower.UserFollowerActivity;
import com.milera.huawo.module.userfollowing.UserFollowingActivity;

public class ProfileHeaderMine extends ProfileHeader {

    /**
     * One gate for every click in this header: each handler calls mark(mClickEvent) on this pair
     * and acts only when it returns true.
     */
    private SimpleEventTag mSimpleEventTag = new SimpleEventTag(500L);
    private EventTag mClickEvent = EventTag.newTag();
    protected final ViewGroup mProfileHeaderAvatarPan;
    protected final ViewGroup mProfileAvatar;
    protected final TextView mProfileSignatureText;
    protected final TextView mActionOrderSwitch;
    protected final ImageView mProfileSex;
    protected final View mActionOrderSwitchLeftPan;
    protected final View mActionOrderSwitchDivider;
    protected final LinearLayout mActionOrderSwitchPan;
    protected final TextView mProfileFansText;
    protected final TextView mProfileFollowText;
    protected final TextView mProfileAddrText;
    protected final TextView mProfileBeenlikedText;
    protected final View mProfileOrderMine;
    protected final View mProfileMoneyMine;

    public static ProfileHeaderMine inflate(LayoutInflater layoutInflater, ViewGroup profileHeader, int profileUserId, int sessionUserId) {
        // Reuses the container when its only child is the mine layout, and clears any other
        // content before inflating. With attachToRoot true the inflater returns the container
        // itself, so both branches look views up from the container.
        if (profileHeader.getChildCount() == 1 && profileHeader.getChildAt(0).getId() == R.id.profile_header_mine) {
            return new ProfileHeaderMine(profileHeader, profileUserId, sessionUserId);
        } else {
            profileHeader.removeAllViews();
            View itemView = layoutInflater.inflate(R.layout.zcool_hw_ext_profile_header_mine, profileHeader, true);
            return new ProfileHeaderMine(itemView, profileUserId, sessionUserId);
        }
    }

    public ProfileHeaderMine(View itemView, int profileUserId, int sessionUserId) {
        super(profileUserId, sessionUserId);

        mProfileHeaderAvatarPan = ViewUtil.findViewByID(itemView, R.id.profile_header_avatar_pan);
        mProfileAvatar = ViewUtil.findViewByID(itemView, R.id.profile_user_avatar);
        mProfileSignatureText = ViewUtil.findViewByID(itemView, R.id.profile_signature_text);
        mActionOrderSwitch = ViewUtil.findViewByID(itemView, R.id.action_order_switch);
        mProfileSex = ViewUtil.findViewByID(itemView, R.id.profile_sex);
        mActionOrderSwitchLeftPan = ViewUtil.findViewByID(itemView, R.id.action_order_switch_left_pan);
        mActionOrderSwitchDivider = ViewUtil.findViewByID(itemView, R.id.action_order_switch_divider);
        mActionOrderSwitchPan = ViewUtil.findViewByID(itemView, R.id.action_order_switch_pan);
        mProfileFansText = ViewUtil.findViewByID(itemView, R.id.profile_fans_text);
        mProfileFollowText = ViewUtil.findViewByID(itemView, R.id.profile_follow_text);
        mProfileAddrText = ViewUtil.findViewByID(itemView, R.id.profile_addr_text);
        mProfileBeenlikedText = ViewUtil.findViewByID(itemView, R.id.profile_beenliked_text);
        mProfileOrderMine = ViewUtil.findViewByID(itemView, R.id.profile_order_mine);
        mProfileMoneyMine = ViewUtil.findViewByID(itemView, R.id.profile_money_mine);
    }

    @Override
    public void show(final Item item) {
        // The same avatar source feeds both the round avatar and the blurred background of the
        // avatar area.
        SimpleDraweeViewHelper.setImageURI(mProfileAvatar, ImageUrlUtil.getMiddleAvatarImage(item.getAvatar()));
        SimpleDraweeViewHelper.setImageURI(mProfileHeaderAvatarPan, ImageUrlUtil.getMiddleBlurryImage(item.getAvatar()));
        mProfileAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLargeImage(v.getContext(), item.getAvatar());
            }
        });
        String signature = item.getSignature();
        // An empty or null signature hides the line and clears text left from a previous show.
        if (TextUtils.isEmpty(signature)) {
            mProfileSignatureText.setVisibility(View.GONE);
            mProfileSignatureText.setText(null);
        } else {
            mProfileSignatureText.setVisibility(View.VISIBLE);
            mProfileSignatureText.setText(signature);
        }

        // hideIndicator stays true only when sex is neither 1 nor 2 and the address is empty; the
        // left panel and divider are then hidden and the switch is centred. For example, sex 0
        // with an empty address centres it, while sex 2 or any address keeps it left-aligned.
        boolean hideIndicator = true;
        int sex = item.getSex();
        if (sex == 1) {
            hideIndicator = false;
            mProfileSex.setVisibility(View.VISIBLE);
            mProfileSex.setImageResource(R.drawable.zcool_hw_ic_sex_male);
        } else if (sex == 2) {
            hideIndicator = false;
            mProfileSex.setVisibility(View.VISIBLE);
            mProfileSex.setImageResource(R.drawable.zcool_hw_ic_sex_female);
        } else {
            mProfileSex.setVisibility(View.GONE);
        }

        String addrText = item.getAddrText();
        // Set even when empty so an earlier address is not left behind.
        mProfileAddrText.setText(addrText);
        if (!TextUtils.isEmpty(addrText)) {
            hideIndicator = false;
        }

        if (hideIndicator) {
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

        // Cleared first so that no handler from an earlier show remains when the text is empty.
        // INVISIBLE rather than GONE keeps the switch's space in the layout.
        mActionOrderSwitch.setOnClickListener(null);
        CharSequence orderSwitchFormatText = item.getOrderSwitchFormatText();
        if (TextUtils.isEmpty(orderSwitchFormatText)) {
            mActionOrderSwitch.setVisibility(View.INVISIBLE);
        } else {
            mActionOrderSwitch.setVisibility(View.VISIBLE);
            mActionOrderSwitch.setText(orderSwitchFormatText);
            mActionOrderSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the switch is off, turning it on goes through the notice dialog and
                    // then an amount choice. When it is on, the popup offers another amount or
                    // closing.
                    if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                        if (item.isOrderSwitch()) {
                            confirmChangeOrderSwitchMoneyOrClose(item, v);
                        } else {
                            confirmOrderSwitchOpenMessageAndContinue(item, v);
                        }
                    }
                }
            });
        }

        mProfileBeenlikedText.setText(item.getBeenlikedText());
        mProfileFansText.setText(item.getFansText());
        mProfileFollowText.setText(item.getFollowText());

        // Listeners are replaced on every show, so each one acts on the latest item.
        mProfileFansText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follower and following lists also need the network check; the orders and
                // balance entries below only pass the click gate.
                if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                    Context context = v.getContext();
                    context.startActivity(UserFollowerActivity.startIntent(context, item.getUserId()));
                }
            }
        });
        mProfileFollowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent) && NetworkCheckOrTip.checkNetworkOrTip()) {
                    Context context = v.getContext();
                    context.startActivity(UserFollowingActivity.startIntent(context, item.getUserId()));
                }
            }
        });

        mProfileOrderMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openOrdersView(v.getContext());
                }
            }
        });
        mProfileMoneyMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleEventTag.mark(mClickEvent)) {
                    openBalanceView(v.getContext());
                }
            }
        });
    }

    private void openOrdersView(Context context) {
        context.startActivity(OrdersActivity.startIntent(context));
    }

    private void openBalanceView(Context context) {
        context.startActivity(CashActivity.startIntent(context));
    }

    /**
     * Uses the same gate as the header's other taps, so this tap and those are judged together.
     */
    private void showLargeImage(Context context, String avatar) {
        if (mSimpleEventTag.mark(mClickEvent)) {
            context.startActivity(LargeImageActivity.startIntent(context, avatar));
        }
    }

    /**
     * Highlights the current amount: 2000, 5000, 10000 and 20000 map to rows 0 to 3, each being
     * its label's amount times 100 (the 20 row stores 2000). Any other amount leaves oldPosition
     * at -1. Row 4 turns the switch off with money 0.
     */
    private void confirmChangeOrderSwitchMoneyOrClose(final Item item, View anchor) {
        String[] items = new String[]{
                "20元/次",
                "50元/次",
                "100元/次",
                "200元/次",
                "关闭约画",
        };

        long money = item.getOrderMoney();
        int oldPosition = -1;
        if (money == 2000) {
            oldPosition = 0;
        } else if (money == 5000) {
            oldPosition = 1;
        } else if (money == 10000) {
            oldPosition = 2;
        } else if (money == 20000) {
            oldPosition = 3;
        }

        SimpleListPopupWindow.show(anchor, items, oldPosition, new SimpleListPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                switch (index) {
                    case 0:
                        // show re-renders only when setOrderSwitch reports success, so a failed
                        // change leaves the header as it was.
                        if (item.setOrderSwitch(true, 2000)) {
                            show(item);
                        }
                        break;
                    case 1:
                        if (item.setOrderSwitch(true, 5000)) {
                            show(item);
                        }
                        break;
                    case 2:
                        if (item.setOrderSwitch(true, 10000)) {
                            show(item);
                        }
                        break;
                    case 3:
                        if (item.setOrderSwitch(true, 20000)) {
                            show(item);
                        }
                        break;
                    case 4:
                        if (item.setOrderSwitch(false, 0)) {
                            show(item);
                        }
                        break;
                }
            }
        });
    }

    /**
     * The switch is not changed here. The listener passed to the dialog leads into amount
     * selection, and only a choice there calls setOrderSwitch.
     */
    private void confirmOrderSwitchOpenMessageAndContinue(final Item item, final View anchor) {
        String title = "温馨提示";
        String message = "收到约画作品后需在48小时内完成，如未完成，系统将自动关闭该功能，并且10日内不能再次开启.";
        SimpleDialog.showMessageConfirmDialog(anchor, title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmSelectOrderSwitchMoneyAndOpen(item, anchor);
            }
        });
    }

    /**
     * Offers the same four amounts, with the same index-to-money mapping as
     * confirmChangeOrderSwitchMoneyOrClose, but with no close row and no preselected row because
     * the switch is off.
     */
    private void confirmSelectOrderSwitchMoneyAndOpen(final Item item, View anchor) {
        String[] items = new String[]{
                "20元/次",
                "50元/次",
                "100元/次",
                "200元/次",
        };

        SimpleListPopupWindow.show(anchor, items, -1, new SimpleListPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                switch (index) {
                    case 0:
                        if (item.setOrderSwitch(true, 2000)) {
                            show(item);
                        }
                        break;
                    case 1:
                        if (item.setOrderSwitch(true, 5000)) {
                            show(item);
                        }
                        break;
                    case 2:
                        if (item.setOrderSwitch(true, 10000)) {
                            show(item);
                        }
                        break;
                    case 3:
                        if (item.setOrderSwitch(true, 20000)) {
                            show(item);
                        }
                        break;
                }
            }
        });
    }

}
