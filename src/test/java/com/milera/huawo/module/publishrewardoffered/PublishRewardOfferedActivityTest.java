/*
 * Robolectric tests for publishing a 30 yuan reward offer for a new photo and paying for it. A new
 * user is signed in before each test. In the paid case the test then looks for the offer in the
 * square's feed and in the user's sent offers. In the unpaid case it checks the offer's progress
 * on the server. The order id is taken from the activity's pay info once the pay panel is up, and
 * feeds are read through Screens.feedItems for a given presenter and group.
 */
package com.milera.huawo.module.publishrewardoffered;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedPresenterRewardOffered;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.orders.OrdersActivity;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;
import com.milera.huawo.module.orders.sub.rewardofferedmine.FeedPresenterSubOrdersRewardOfferedMine;
import com.milera.huawo.module.publishrewardoffered.success.PublishRewardOfferedSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** Publishing a reward offer: the photo, the order, the payment. */
@RunWith(RobolectricTestRunner.class)
public class PublishRewardOfferedActivityTest {

    /**
     * Set again by signIn before every test.
     */
    private User mMe;

    @Before
    public void signIn() {
        mMe = Accounts.signInNew();
    }

    private PublishRewardOfferedActivity start() throws Exception {
        Intent intent = PublishRewardOfferedActivity.startIntent(RuntimeEnvironment.getApplication())
                .putExtra("extra.PHOTO_URL", Screens.photoFile());
        return Screens.start(PublishRewardOfferedActivity.class, intent);
    }

    /** The offer with the id, if the list of the presenter shows it. */
    private static OrdersRewardOffered listed(FragmentActivity activity, Class<? extends FeedPresenter> presenter, int id) {
        // Returns null until the presenter's list holds the id, so callers can poll on it.
        for (Object item : Screens.feedItems(activity, presenter, FeedAdapter.GROUP_MASTER_REWARD_OFFERED)) {
            if (((OrdersRewardOffered) item).id == id) {
                return (OrdersRewardOffered) item;
            }
        }
        return null;
    }

    @Test
    public void paidFromTheBalanceItShowsInTheSquareAndInMyOffers() throws Exception {
        StandInServer.deposit(mMe.id, 10000);
        PublishRewardOfferedActivity activity = start();
        click(activity.findViewById(R.id.submit));
        List<String> panel = Screens.payPanel(activity);
        // The balance row shows 10000 cents as "(100.00元)" and the amount taken as "-￥30.00".
        assertTrue(panel.toString(), panel.contains("(100.00元)") && panel.contains("-￥30.00"));
        // The order id exists once the pay panel is shown, and it is used later to find the offer
        // in the lists.
        int id = activity.getPayWayInfo().orderId;
        click(activity.findViewById(R.id.item_pay_submit));
        Intent success = Screens.nextStarted("the success page");
        assertEquals(PublishRewardOfferedSuccessActivity.class.getName(), success.getComponent().getClassName());
        List<String> shown = Screens.texts(Screens.follow(success).findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("48小时") && shown.contains("￥30"));
        // 10000 − 3000 = 7000 cents stay on the balance.
        assertEquals(7000, Accounts.balance());

        MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication(), true, false));
        Screens.waitUntil("the offer in the square", () -> listed(main, FeedPresenterRewardOffered.class, id) != null);
        OrdersRewardOffered offer = listed(main, FeedPresenterRewardOffered.class, id);
        assertEquals(3000, offer.money);
        // The listed offer holds 3000 cents for 48 hours, the same values the success page showed.
        assertEquals(48, offer.duration);
        assertTrue(offer.isIng());

        OrdersActivity orders = Screens.start(OrdersActivity.class, OrdersActivity.startIntent(RuntimeEnvironment.getApplication()));
        // Switches the orders screen to the list of offers this user sent.
        orders.showSubOrders(AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_REWARDOFFERED);
        // Exactly one item is expected, because the user is new and has published only this offer.
        Screens.waitUntil("the offer in my offers", () -> listed(orders, FeedPresenterSubOrdersRewardOfferedMine.class, id) != null
                && Screens.feedItems(orders, FeedPresenterSubOrdersRewardOfferedMine.class, FeedAdapter.GROUP_MASTER_REWARD_OFFERED).size() == 1);
    }

    @Test
    public void paidThroughAlipayItStaysUnpaid() throws Exception {
        PublishRewardOfferedActivity activity = start();
        click(activity.findViewById(R.id.submit));
        // no balance: the whole amount goes to Alipay, whose stand-in answers unpaid
        assertTrue(Screens.payPanel(activity).contains("-￥30.00"));
        assertTrue(activity.findViewById(R.id.item_alipay).isSelected());
        click(activity.findViewById(R.id.item_pay_submit));
        Screens.waitForToast("支付失败");
        // A failed payment leaves the screen open.
        assertFalse(activity.isFinishing());
        // the order is still waiting for its payment, and my list does not show it
        int id = activity.getPayWayInfo().orderId;
        // Progress 0 marks the offer as unpaid, and the user's own offer list leaves it out.
        assertEquals(0, api().getOrdersRewardOfferedDetail(id, auth()).toBlocking().single().response.ordersRewardOffered.progress);
        assertEquals(0, api().getMineRewardOfferedList(auth()).toBlocking().single().response.results.size());
    }
}
