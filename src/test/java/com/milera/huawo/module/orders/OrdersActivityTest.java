/*
 * Checks that OrdersActivity sorts orders into its four lists and their tabs, by state and by
 * whether the signed-in account sent or received them. The test makes three bookings from me to an
 * artist: one with the server clock 49 hours behind so that it expires, one that the artist's
 * drawing finishes, and one left going. It also makes one offer that the artist accepts and one
 * unpaid offer. Each list is then read as the artist and again as me. The lists helper turns every
 * tab into the ids it shows, so each expected string fixes both which orders appear and their
 * order.
 */
package com.milera.huawo.module.orders;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;
import com.milera.huawo.module.orders.sub.FeedAdapterOrderYuehua;
import com.milera.huawo.module.orders.sub.acceptyuehua.FeedPresenterSubOrdersAcceptYuehuaAccepted;
import com.milera.huawo.module.orders.sub.acceptyuehua.FeedPresenterSubOrdersAcceptYuehuaAll;
import com.milera.huawo.module.orders.sub.acceptyuehua.FeedPresenterSubOrdersAcceptYuehuaFinished;
import com.milera.huawo.module.orders.sub.acceptyuehua.FeedPresenterSubOrdersAcceptYuehuaTimeout;
import com.milera.huawo.module.orders.sub.rewardofferedaccept.FeedPresenterSubOrdersRewardOfferedAccept;
import com.milera.huawo.module.orders.sub.rewardofferedmine.FeedPresenterSubOrdersRewardOfferedMine;
import com.milera.huawo.module.orders.sub.sendyuehua.FeedPresenterSubOrdersSendYuehuaAccepted;
import com.milera.huawo.module.orders.sub.sendyuehua.FeedPresenterSubOrdersSendYuehuaAll;
import com.milera.huawo.module.orders.sub.sendyuehua.FeedPresenterSubOrdersSendYuehuaFinished;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The four order lists and their tabs, each with the orders of its state. */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    /**
     * HOUR is a long, so products such as 49 * HOUR are computed in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    /** Shows the list, and each of its tabs in turn: the ids of the orders each tab lists. */
    private static List<List<Integer>> lists(OrdersActivity orders, int index, int group,
                                             Class<? extends FeedPresenter>[] tabs, int[] sizes) {
        // Switches to the list at index first; each tab is then read in turn, and the result holds
        // one id list per tab, in the order of tabs.
        orders.showSubOrders(index);
        List<List<Integer>> result = new ArrayList<>();
        for (int i = 0; i < tabs.length; i++) {
            // A list with one tab is not paged, so the pager is only moved when there are several
            // tabs.
            if (tabs.length > 1) {
                ((ViewPager) orders.findViewById(R.id.view_pager)).setCurrentItem(i);
            }
            Class<? extends FeedPresenter> tab = tabs[i];
            int size = sizes[i];
            // Waits for exactly the expected count, so a feed that has only partly loaded is never
            // read; tab and size are copied into locals so the lambda captures effectively final
            // values.
            Screens.waitUntil(tab.getSimpleName(), () -> Screens.feedItems(orders, tab, group).size() == size);
            List<Integer> ids = new ArrayList<>();
            for (Object item : Screens.feedItems(orders, tab, group)) {
                // Bookings appear as OrderNotice and give their orderId; offers appear as
                // OrdersRewardOffered and give their id; any other item type fails the cast.
                ids.add(item instanceof OrderNotice ? ((OrderNotice) item).orderId : ((OrdersRewardOffered) item).id);
            }
            result.add(ids);
        }
        return result;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachListShowsItsOrdersByState() {
        TokenResponse artist = Accounts.create();
        Accounts.openOrders(artist, 2000);
        TokenResponse me = Accounts.create();
        int expired;
        // This booking is made with the server clock 49 hours back and ends up in the timeout tab;
        // the finally puts the clock back even if booking throws, so later calls see the current
        // time.
        StandInServer.moveClock(-49 * HOUR);
        try {
            expired = Accounts.book(me, artist.user);
        } finally {
            StandInServer.moveClock(49 * HOUR);
        }
        int finished = Accounts.book(me, artist.user);
        int going = Accounts.book(me, artist.user);
        int offerId = Accounts.offer(me, 3000);
        // an offer waiting for its payment is nobody's order yet
        api().getRewardOfferedOrder(24, 3000, Accounts.photo(me, 2), Accounts.auth(me)).toBlocking().single();

        Accounts.signIn(artist);
        // The assert pins that index 1 of the artist's accepted orders is the finished booking,
        // before a drawing is submitted for it.
        OrderNotice toDraw = api().getOrdersAcceptAccepted(artist.user.id, auth()).toBlocking().single().response.results.get(1);
        assertEquals(finished, toDraw.orderId);
        // Drawing for that booking moves it from accepted to finished, which gives the finished
        // tab its one entry.
        Accounts.drawing(artist, toDraw.getPhotoId(), 1, finished);
        // The artist accepts me's offer, so it shows in the artist's accepted offers and in me's
        // own offers.
        api().acceptRewardOffered(offerId, auth()).toBlocking().single();

        String g = String.valueOf(going);
        String f = String.valueOf(finished);
        String e = String.valueOf(expired);
        OrdersActivity orders = Screens.start(OrdersActivity.class, OrdersActivity.startIntent(RuntimeEnvironment.getApplication()));
        // The artist sent no bookings, so the single send tab is empty.
        assertEquals("[[]]", lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_YUEHUA, FeedAdapterOrderYuehua.GROUP_MASTER_ORDER_YUEHUA_SEND,
                new Class[]{FeedPresenterSubOrdersSendYuehuaAll.class}, new int[]{0}).toString());
        // The All tab lists going, finished and expired, newest first; each of the other three
        // tabs holds just the one booking in its state.
        assertEquals("[[" + g + ", " + f + ", " + e + "], [" + g + "], [" + f + "], [" + e + "]]",
                lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_ACCEPT_YUEHUA, FeedAdapterOrderYuehua.GROUP_MASTER_ORDER_YUEHUA_ACCEPT,
                        new Class[]{FeedPresenterSubOrdersAcceptYuehuaAll.class, FeedPresenterSubOrdersAcceptYuehuaAccepted.class,
                                FeedPresenterSubOrdersAcceptYuehuaFinished.class, FeedPresenterSubOrdersAcceptYuehuaTimeout.class},
                        new int[]{3, 1, 1, 1}).toString());
        assertEquals("[[" + offerId + "]]", lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_ACCEPT_REWARDOFFERED,
                FeedAdapter.GROUP_MASTER_REWARD_OFFERED, new Class[]{FeedPresenterSubOrdersRewardOfferedAccept.class}, new int[]{1}).toString());
        // The artist made no offers, so this list is empty; the unpaid offer from me shows in
        // neither account's lists.
        assertEquals("[[]]", lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_REWARDOFFERED, FeedAdapter.GROUP_MASTER_REWARD_OFFERED,
                new Class[]{FeedPresenterSubOrdersRewardOfferedMine.class}, new int[]{0}).toString());

        Accounts.signIn(me);
        // A new OrdersActivity is started because the first one loaded its lists while the artist
        // was signed in.
        orders = Screens.start(OrdersActivity.class, OrdersActivity.startIntent(RuntimeEnvironment.getApplication()));
        // me's sent bookings mirror the artist's received ones, except that this list has no
        // timeout tab, so the expired booking appears only under All.
        assertEquals("[[" + g + ", " + f + ", " + e + "], [" + g + "], [" + f + "]]",
                lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_YUEHUA, FeedAdapterOrderYuehua.GROUP_MASTER_ORDER_YUEHUA_SEND,
                        new Class[]{FeedPresenterSubOrdersSendYuehuaAll.class, FeedPresenterSubOrdersSendYuehuaAccepted.class,
                                FeedPresenterSubOrdersSendYuehuaFinished.class}, new int[]{3, 1, 1}).toString());
        // Of me's two offers only the paid one, offerId, is listed.
        assertEquals("[[" + offerId + "]]", lists(orders, AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_REWARDOFFERED,
                FeedAdapter.GROUP_MASTER_REWARD_OFFERED, new Class[]{FeedPresenterSubOrdersRewardOfferedMine.class}, new int[]{1}).toString());
    }
}
