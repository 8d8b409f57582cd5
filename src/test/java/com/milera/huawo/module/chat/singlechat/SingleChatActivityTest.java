/*
 * Tests one-to-one chat. It covers sending a message and reading it as the peer, and signing in to
 * the chat service with an account whose sign-in response lacks the chat credentials. It also
 * covers the forced sign-out when the chat connection drops with the code used here. openChat
 * starts the chat screen and waits for its message fragment's view, and input finds the text field
 * inside that view.
 */
package com.milera.huawo.module.chat.singlechat;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.BadgeManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.chat.singlechat.ing.SingleChatIngFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleChatActivityTest {

    /** Opens the chat with the user and waits for the loading screen to hand on to the chat. */
    private static View openChat(int userId) {
        SingleChatActivity activity = Screens.start(SingleChatActivity.class, SingleChatActivity.startIntent(RuntimeEnvironment.getApplication(), userId));
        // The chat screen first shows a loading fragment; the one-slot array keeps the
        // SingleChatIngFragment's view once that fragment has one.
        View[] chat = new View[1];
        Screens.waitUntil("the chat", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SingleChatIngFragment && f.getView() != null) {
                    chat[0] = f.getView();
                }
            }
            return chat[0] != null;
        });
        return chat[0];
    }

    /**
     * Depth-first search that returns the first EditText found, the view itself included, and null
     * when the tree has none.
     */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = input(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sentMessageIsListedAndCountedUnreadForThePeer() {
        TokenResponse peer = Accounts.create();
        User me = Accounts.signInNew();
        View chat = openChat(peer.user.id);
        input(chat).setText("周末一起画画吗");
        click(Screens.withText(chat, "发送"));
        Screens.waitUntil("the message listed", () -> Screens.texts(chat).contains("周末一起画画吗"));

        // Signing in as the peer switches the session, and the badge counts the one message sent
        // to them as unread.
        Accounts.signIn(peer);
        assertEquals(1, BadgeManager.getInstance().getLastBadge().imUnreadCount);
        View peerChat = openChat(me.id);
        Screens.waitUntil("the message listed for the peer", () -> Screens.texts(peerChat).contains("周末一起画画吗"));
        // Opening the chat with the sender marks the message read, so the unread count drops back
        // to 0.
        assertEquals(0, BadgeManager.getInstance().getLastBadge().imUnreadCount);
    }

    @Test
    public void chatAccountIsFetchedWhenTheSessionLacksIt() {
        TokenResponse account = Accounts.create();
        String emId = account.user.emId;
        // With the chat id and password cleared in the sign-in response, the chat sign-in can only
        // succeed once the app fetches them; the wait compares against the id saved before
        // clearing.
        account.user.emId = null;
        account.user.emPasswd = null;
        Accounts.signIn(account);
        Screens.waitUntil("signed in to the chat", () -> emId.equals(EMClient.getInstance().getCurrentUser()));
        // The fetched chat id is also written into the session's user snapshot.
        assertEquals(emId, SessionManager.getInstance().getUserSnap().emId);
    }

    @Test
    public void signedInElsewhereSignsOutToTheSignChooser() {
        Accounts.signInNew();
        EMClient.getInstance().disconnect(206);
        // the last started first: the sign chooser over the main screen
        assertEquals("com.milera.huawo.module.sign.SignActivity", Screens.nextStarted("the sign chooser").getComponent().getClassName());
        assertEquals("com.milera.huawo.module.main.MainActivity", Screens.nextStarted("the main screen").getComponent().getClassName());
        // The session is no longer valid after the forced sign-out, and a toast tells the user the
        // account signed in on another device.
        assertFalse(SessionManager.getInstance().isSessionValid());
        Screens.waitForToast("帐号已在另外一台设备上登录");
    }
}
