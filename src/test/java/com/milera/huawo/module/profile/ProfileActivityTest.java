/*
 * Robolectric tests for the profile screen, driven by real clicks against the server that Accounts
 * and Screens talk to. Accounts creates users, signs them in and reads them back from the server.
 * Screens starts activities, clicks views, collects the visible texts and polls until a condition
 * holds. Each test builds its own users, so tests share state only through the server and the
 * SessionManager session, and the last signInNew call decides whose session the screens run as.
 * Each test checks what the screen shows and, after an action, what the server stores.
 */
package com.milera.huawo.module.profile;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.cash.CashActivity;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.orders.OrdersActivity;
import com.milera.huawo.module.photopicker.PhotoPickerActivity;
import com.milera.huawo.module.userfollower.UserFollowerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** A new user with a signature, a place and one photo, not signed in. */
    private static TokenResponse someoneWithAPhoto() {
        // The signature ends in the user's id, so it is unique per user and can mark that this
        // user's profile has finished loading.
        TokenResponse other = Accounts.create();
        other.user.signature = "只画猫" + other.user.id;
        other.user.location = "杭州";
        // Update sends the signature and location to the server before the photo is added, so the
        // profile can show all three.
        Accounts.update(other);
        Accounts.photo(other);
        return other;
    }

    /**
     * Reads from the window's decor view, so the texts include the toolbar as well as the content.
     */
    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /**
     * The check collects all texts again on each poll; the first argument to waitUntil only labels
     * the wait.
     */
    private static void waitForText(Activity activity, String text) {
        Screens.waitUntil(text, () -> texts(activity).contains(text));
    }

    /**
     * Any user id is accepted here, including one that no user has.
     */
    private static ProfileActivity openProfile(int userId) {
        return Screens.start(ProfileActivity.class, ProfileActivity.startIntent(RuntimeEnvironment.getApplication(), userId));
    }

    @Test
    public void anotherUsersProfileShowsTheirDataAndTabs() {
        TokenResponse other = someoneWithAPhoto();
        // Signing in after creating the other user makes the viewer a second, new account, so the
        // profile belongs to someone else.
        Accounts.signInNew();

        ProfileActivity profile = openProfile(other.user.id);
        waitForText(profile, other.user.signature);
        List<String> texts = texts(profile);
        // Each label must match a whole text exactly, and a failure prints the full list; the zero
        // counts hold because both users are new.
        for (String text : new String[]{other.user.username, "关注", "私信", "杭州", "未开启约画", "被赞0次", "粉丝0", "关注0", "自拍", "画", "赞"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // "我的约画" belongs only to one's own profile, which the next test checks from the other
        // side.
        assertFalse(texts.contains("我的约画"));
        // the photo tab lists the photo, with its drawing entry
        waitForText(profile, "我要画");

        ((TabLayout) profile.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab index 2 is the third tab, after "自拍" and "画", and this waits for its empty-state
        // text.
        waitForText(profile, "没有赞过");

        // a profile that cannot be loaded says why
        openProfile(999999999);
        // No user is expected to have this id, so the load fails and the screen reports it in a
        // toast, not in its texts.
        Screens.waitForToast("用户不存在");
    }

    @Test
    public void myProfileTabShowsMineAndOpensMyOrdersAndBalance() {
        User me = Accounts.signInNew();
        MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication()));
        // The main screen opens on the home tab, and the profile texts exist only after the bottom
        // bar switches tabs.
        Screens.waitUntil("the home tab", main::isHomeShown);
        click(main.findViewById(R.id.main_bottom_profile));
        Screens.waitUntil("the profile tab", () -> main.isProfileShown() && !main.isHomeShown());

        waitForText(main, "开启约画");
        List<String> texts = texts(main);
        for (String text : new String[]{me.username, "编辑资料", "设置", "我的约画", "我的钱包", "粉丝0", "关注0", "自拍", "画", "赞"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        // One's own profile has no "私信" entry, the reverse of the other-user test.
        assertFalse(texts.contains("私信"));
        waitForText(main, "没有自拍过");

        click(main.findViewById(R.id.profile_order_mine));
        // nextStarted takes the next started intent, so each click is checked before the next one
        // and the two checks cannot swap.
        assertEquals(OrdersActivity.class.getName(), Screens.nextStarted("my orders").getComponent().getClassName());
        click(main.findViewById(R.id.profile_money_mine));
        assertEquals(CashActivity.class.getName(), Screens.nextStarted("my balance").getComponent().getClassName());

        click(main.findViewById(R.id.main_bottom_home));
        Screens.waitUntil("the home tab again", () -> main.isHomeShown() && !main.isProfileShown());
    }

    /** Taps the entry with the text in the list popup last shown. */
    private static void pickInPopup(String text) {
        // Running the queued main-thread work first lets the popup open before the latest popup
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    @Test
    public void orderSwitchOpensAtAPriceFromTheListAndCloses() {
        User me = Accounts.signInNew();
        ProfileActivity profile = openProfile(me.id);
        waitForText(profile, "开启约画");

        // With ordering off, the switch first asks for confirmation in a dialog and then shows a
        // popup of prices.
        click(profile.findViewById(R.id.action_order_switch));
        Screens.clickInDialog("确定");
        pickInPopup("50元/次");
        waitForText(profile, "约画 ￥50.00");
        // The server stores the price in cents: the picked 50元 becomes 50 × 100 = 5000.
        Screens.waitUntil("ordering on the server", () -> Accounts.fromServer(me.id).orderSwitch && Accounts.fromServer(me.id).price == 5000);

        // With ordering on, the same switch goes straight to the popup, where "关闭约画" turns
        // ordering off.
        click(profile.findViewById(R.id.action_order_switch));
        pickInPopup("关闭约画");
        waitForText(profile, "开启约画");
        Screens.waitUntil("ordering off on the server", () -> !Accounts.fromServer(me.id).orderSwitch);
    }

    /**
     * Each call starts a new follower list, which loads its data from the server again.
     */
    private static UserFollowerActivity openFollowers(ProfileActivity profile) {
        click(profile.findViewById(R.id.profile_fans_text));
        return (UserFollowerActivity) Screens.follow(Screens.nextStarted("the follower list"));
    }

    @Test
    public void followThenUnfollowChangesTheirFollowerList() {
        TokenResponse other = Accounts.create();
        User me = Accounts.signInNew();
        ProfileActivity profile = openProfile(other.user.id);
        waitForText(profile, "粉丝0");

        click(profile.findViewById(R.id.user_follow));
        // The button swap is asserted at once, before the server is polled, so it does not wait
        // for the request.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_unfollow).getVisibility());
        Screens.waitUntil("the follow on the server", () -> Accounts.fromServer(other.user.id).followersCount == 1);
        waitForText(openFollowers(profile), me.username);

        click(profile.findViewById(R.id.user_unfollow));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.user_follow).getVisibility());
        Screens.waitUntil("the unfollow on the server", () -> Accounts.fromServer(other.user.id).followersCount == 0);
        // After the unfollow, a new list shows the empty state "没有粉丝" in place of the viewer's
        // name.
        waitForText(openFollowers(profile), "没有粉丝");
    }

    /** Taps 约画 on the profile of a user who takes orders, and returns the user id of the order the photo picker is handed. */
    private static int orderFromProfile(int userId) {
        ProfileActivity profile = openProfile(userId);
        // This label appears only for a user whose orders are open at 2000 cents.
        waitForText(profile, "约画 ￥20.00");
        click(profile.findViewById(R.id.action_order_switch));
        Intent picker = Screens.nextStarted("the photo picker");
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the order as a PendingIntent, and the Robolectric shadow reads the
        // intent inside it; the default of -1 fails the check when the extra is absent.
        PendingIntent order = picker.getParcelableExtra("extra.PENDING_INTENT");
        return shadowOf(order).getSavedIntent().getIntExtra("extra.USER_ID", -1);
    }

    @Test
    public void orderingFromAnotherProfileHandsThePickerThatUsersOrder() {
        TokenResponse[] artists = {Accounts.create(), Accounts.create()};
        for (TokenResponse artist : artists) {
            Accounts.openOrders(artist, 2000);
        }
        Accounts.signInNew();

        // the first picker is left without a photo
        assertEquals(artists[0].user.id, orderFromProfile(artists[0].user.id));
        // The first picker never returns, so this checks that a second order, made from another
        // profile, carries its own user id.
        assertEquals(artists[1].user.id, orderFromProfile(artists[1].user.id));
    }

    @Test
    public void anotherUsersProfileKeepsTheirDataWhenMySessionUserChanges() {
        TokenResponse other = someoneWithAPhoto();
        User me = Accounts.signInNew();
        // An ActivityController is used in place of Screens.start because the test must pause and
        // resume the screen itself.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.startIntent(RuntimeEnvironment.getApplication(), other.user.id)).setup();
        waitForText(controller.get(), other.user.signature);

        // my own data changes while the page is in the background
        controller.pause();
        // While the page is paused, the signed-in user's record changes and, with a new updatedAt,
        // is pushed into SessionManager.
        me.signature = "我的签名";
        me.updatedAt = new Date();
        SessionManager.getInstance().syncUserInfo(me, false);
        controller.resume();
        // Idling after resume runs whatever refresh the resume or the session change queued,
        // before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = texts(controller.get());
        // The page must still show the other user's signature and not the viewer's new one.
        assertTrue(texts.toString(), texts.contains(other.user.signature));
        assertFalse(texts.toString(), texts.contains("我的签名"));
    }
}
