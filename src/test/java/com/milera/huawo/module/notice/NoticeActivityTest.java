/*
 * Runs the notice screens end to end under Robolectric, with accounts made through Accounts. One
 * test has another user follow a freshly signed-in account. It checks the toolbar badge on the
 * main screen, that tapping the badge hides it, that NoticeActivity opens and lists the follower,
 * and that the server's badge count goes back to 0. The other test books an order with an artist,
 * opens the artist's notices and follows the unread order row into OrderNoticeActivity. Both tests
 * read screen text through shows, so they depend on the exact strings the screens render.
 */
package com.milera.huawo.module.notice;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.ordernotice.OrderNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Walks every text Screens.texts collects under the window's decor view and returns true on
     * the first one that contains part as a substring. It returns false when none matches or
     * nothing is collected.
     */
    private static boolean shows(Activity activity, String part) {
        for (String text : Screens.texts(activity.getWindow().getDecorView())) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFollowByAnotherUserShowsInMyNoticesAndSetsTheBadgeThatOpeningClears() {
        // other is only created, not signed in; me is signed in afterwards, so the screens below
        // run as me and the follow goes from other to me.id.
        TokenResponse other = Accounts.create();
        User me = Accounts.signInNew();
        Accounts.follow(other, me.id);

        MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication()));
        // the home tab, which holds the toolbar, is shown once the main presenter is ready
        Screens.waitUntil("the badge", () -> main.findViewById(R.id.toolbar_notice_number) != null
                && main.findViewById(R.id.toolbar_notice_number).getVisibility() == View.VISIBLE);
        TextView number = main.findViewById(R.id.toolbar_notice_number);
        // A single follow gives a single notice, so the badge reads exactly "1".
        assertEquals("1", number.getText().toString());

        click(main.findViewById(R.id.toolbar_notice));
        // The badge is hidden as soon as it is tapped, before the started notice screen is even
        // followed.
        assertEquals(View.GONE, number.getVisibility());
        Activity notices = Screens.follow(Screens.nextStarted("the notices"));
        assertEquals(NoticeActivity.class, notices.getClass());
        Screens.waitUntil("the follow notice", () -> shows(notices, other.user.username) && shows(notices, "关注了你"));
        // Once the notices have loaded, a blocking read of the server's badge for me must be back
        // to 0.
        assertEquals(0, Accounts.api().getBadge(me.id, Accounts.auth()).toBlocking().first().response.badge);
    }

    @Test
    public void orderNoticesListAnOrderPlacedWithMe() {
        TokenResponse artist = Accounts.create();
        Accounts.openOrders(artist, 2000);
        TokenResponse from = Accounts.create();
        Accounts.book(from, artist.user);

        // The artist signs in only after the booking, so the notice screen lists the order the
        // artist received.
        Accounts.signIn(artist);
        NoticeActivity notices = Screens.start(NoticeActivity.class, NoticeActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the order row", () -> shows(notices, "有1个约画进行中"));
        View unread = notices.findViewById(R.id.feed_unread_number);
        Screens.waitUntil("the unread number", () -> unread.getVisibility() == View.VISIBLE);

        View row = unread;
        // Climbs from the unread number through its parents to the first view with a click
        // listener, which is the row that opens the order notices.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        click(row);
        // Tapping the row hides the unread number at once.
        assertEquals(View.GONE, unread.getVisibility());
        Activity orderNotices = Screens.follow(Screens.nextStarted("the order notices"));
        assertEquals(OrderNoticeActivity.class, orderNotices.getClass());
        // The order notice names from, the account that booked, followed by the fixed text the
        // screen renders.
        Screens.waitUntil("the order", () -> shows(orderNotices, from.user.username + " 向你发起了约画"));
    }
}
