/*
 * Drives the settings screen through Robolectric with a signed-in account, and checks what each
 * setting changes outside the screen: the balance from StandInServer, the push and chat flags in
 * JPushManager and HuanxinManager, the image disk cache, the pages each item opens, and signing
 * out. Each test signs in first, then calls open(), which starts the activity and blocks until the
 * presenter has filled it, so later view lookups see real values. The helpers read side effects
 * where they land: pushAlias() reads the stored push alias from shared preferences. messageFrom()
 * switches accounts to deliver a chat message, then returns the notifications the notification
 * manager's shadow holds.
 */
package com.milera.huawo.module.settings;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallbacks;
import com.facebook.cache.disk.FileCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.HuanxinManager;
import com.milera.huawo.data.JPushManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens the settings and waits for the presenter to fill them. */
    private static SettingsActivity open() {
        SettingsActivity settings = Screens.start(SettingsActivity.class, SettingsActivity.startIntent(RuntimeEnvironment.getApplication()));
        // The app-info text is the sign that the presenter has filled the screen, so any non-empty
        // text ends the wait.
        Screens.waitUntil("the version shown", () -> ((TextView) settings.findViewById(R.id.settings_app_info)).getText().length() > 0);
        return settings;
    }

    private static String pushAlias() {
        // Returns null while no value is stored under "alias" in the jpush_standin preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void showsTheBalance() {
        User me = Accounts.signInNew();
        StandInServer.deposit(me.id, 1234);
        TextView balance = open().findViewById(R.id.settings_item_balance_preview);
        // The deposit of 1234 is expected as ￥12.34, so the amount is counted in hundredths and
        // shown with two decimals.
        Screens.waitUntil("the balance", () -> "(余额 ￥12.34)".equals(balance.getText().toString()));
    }

    @Test
    public void pushSwitchStopsAndResumesPushToTheUser() {
        User me = Accounts.signInNew();
        // The flag is set before open() so that the switch starts checked, which assumes the
        // screen reads the flag when it opens.
        JPushManager.getInstance().setJPushOn(true);
        SwitchCompat push = open().findViewById(R.id.settings_item_notice_switch);
        assertTrue(push.isChecked());

        click(push);
        Screens.waitUntil("push off", () -> !JPushManager.getInstance().isJPushOn());
        // Turning push off leaves the fixed alias "huawo" in place of the user's. Turning it back
        // on restores the user id as the alias.
        assertEquals("huawo", pushAlias());

        // A new screen is opened so that the off state is read back from the manager, not only
        // kept in the old switch.
        push = open().findViewById(R.id.settings_item_notice_switch);
        assertFalse(push.isChecked());
        click(push);
        Screens.waitUntil("push on", () -> JPushManager.getInstance().isJPushOn());
        assertEquals(String.valueOf(me.id), pushAlias());
    }

    @Test
    public void switchesTakeChangesMadeOneRightAfterTheOther() {
        Accounts.signInNew();
        JPushManager.getInstance().setJPushOn(true);
        HuanxinManager.getInstance().setImOn(true);
        SettingsActivity settings = open();

        click(settings.findViewById(R.id.settings_item_notice_switch));
        // The second switch is tapped with performClick right after the first, not through
        // Screens.click, so both changes are made back to back, and the wait needs both flags off.
        settings.findViewById(R.id.settings_item_im_switch).performClick();
        Screens.waitUntil("push and chat notifications off",
                () -> !JPushManager.getInstance().isJPushOn() && !HuanxinManager.getInstance().isImOn());
    }

    /** The peer, on another device, sends the user a text; the chat client gets it at the user's next chat login. */
    private static List<Notification> messageFrom(TokenResponse peer, TokenResponse me, String text) {
        Accounts.signIn(peer);
        // The text is sent while the peer is signed in and is addressed to the user's emId; it
        // reaches the user's client only once the user signs back in.
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, me.user.emId));
        Accounts.signIn(me);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The list is not limited to this message: it holds every notification the manager has at
        // this point.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void chatSwitchSilencesChatNotifications() {
        TokenResponse peer = Accounts.create();
        TokenResponse me = Accounts.create();
        Accounts.signIn(me);
        HuanxinManager.getInstance().setImOn(true);
        SwitchCompat im = open().findViewById(R.id.settings_item_im_switch);
        assertTrue(im.isChecked());

        click(im);
        Screens.waitUntil("chat notifications off", () -> !HuanxinManager.getInstance().isImOn());
        // With chat notifications off, the incoming text must post nothing.
        assertTrue(messageFrom(peer, me, "还在吗").isEmpty());

        click(im);
        Screens.waitUntil("chat notifications on", () -> HuanxinManager.getInstance().isImOn());
        // as when an activity of the app comes back to the front
        EaseUI.getInstance().getNotifier().reset();
        List<Notification> shown = messageFrom(peer, me, "在的");
        // Because the list covers all notifications held, a count of exactly one also confirms
        // that the silenced first message left none behind.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("在的"));
    }

    @Test
    public void cleansTheImageCache() {
        Accounts.signInNew();
        FileCache cache = ImagePipelineFactory.getInstance().getMainFileCache();
        // The nanoTime suffix gives a key that no other test has inserted, so hasKey tracks only
        // this entry.
        CacheKey key = new SimpleCacheKey("settings-test-" + System.nanoTime());
        try {
            // Writing 4096 bytes makes the cache non-empty, so the size preview has a value to
            // show.
            cache.insert(key, WriterCallbacks.from(new byte[4096]));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        SettingsActivity settings = open();
        TextView size = settings.findViewById(R.id.settings_item_cache_size_preview);
        // The pattern accepts a decimal size in parentheses with an optional K, M or G before B,
        // such as (4.0KB) or (512B).
        Screens.waitUntil("the cache size", () -> size.getText().toString().matches("\\([0-9.]+[KMG]?B\\)"));

        click(settings.findViewById(R.id.settings_item_cache_clean));
        Screens.waitUntil("the cache emptied", () -> !cache.hasKey(key));
        // After cleaning, the preview is blank rather than a zero size, and a newly opened screen
        // shows the same blank.
        assertEquals("", size.getText().toString());
        assertEquals("", ((TextView) open().findViewById(R.id.settings_item_cache_size_preview)).getText().toString());
    }

    private static void assertOpens(String screen, Intent next) {
        // Compares class names as strings, so the target screens need no import here.
        assertEquals(screen, next.getComponent().getClassName());
    }

    @Test
    public void opensItsPages() {
        Accounts.signInNew();
        SettingsActivity settings = open();
        click(settings.findViewById(R.id.settings_item_balance));
        assertOpens("com.milera.huawo.module.cash.CashActivity", Screens.nextStarted("the balance"));
        click(settings.findViewById(R.id.settings_item_feedback));
        assertOpens("com.milera.huawo.module.feedback.FeedbackActivity", Screens.nextStarted("the feedback"));
        click(settings.findViewById(R.id.settings_item_aboutus));
        Intent web = Screens.nextStarted("about us");
        assertOpens("com.milera.huawo.module.webview.WebActivity", web);
        // The URL is searched for among all the extra values, so the test does not depend on which
        // key the web screen reads.
        assertTrue(web.getExtras().keySet().stream().anyMatch(k -> "http://m.drawing-app.example/aboutus.html".equals(web.getExtras().get(k))));

        // Password reset opens no screen; it shows a dialog whose text must match exactly, line
        // break included.
        click(settings.findViewById(R.id.settings_item_resetpassword));
        assertTrue(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "站酷帐号：请移步到站酷 APP 或者站酷网修改\n画我帐号：可使用验证码直接登录") != null);
    }

    @Test
    public void signsOutToTheSignChooser() {
        Accounts.signInNew();
        SettingsActivity settings = open();
        click(settings.findViewById(R.id.settings_sign_out));
        // the last started first: the sign chooser over the main screen
        assertOpens("com.milera.huawo.module.sign.SignActivity", Screens.nextStarted("the sign chooser"));
        assertOpens("com.milera.huawo.module.main.MainActivity", Screens.nextStarted("the main screen"));
        // Signing out finishes settings, ends the session and logs the chat client out, leaving no
        // current chat user.
        assertTrue(settings.isFinishing());
        assertFalse(SessionManager.getInstance().isSessionValid());
        assertEquals(null, EMClient.getInstance().getCurrentUser());
    }
}
