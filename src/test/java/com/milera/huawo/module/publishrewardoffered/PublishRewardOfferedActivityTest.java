package com.milera.huawo.module.publishrewardoffered;

import static com.milera.huawo.Accounts.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.milera.huawo.R;

import com.milera.huawo.MoneyTests;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedAdapter;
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
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/** Publishing a reward offer: the photo, the order, the payment. */
@RunWith(RobolectricTestRunner.class)
public class PublishRewardOfferedActivityTest {

    private User mMe;

    @Before
    public void signIn() {
        StandInServer.reset();
        mMe = MoneyTests.newUser();
    }

    private PublishRewardOfferedActivity start() throws Exception {
        Intent intent = PublishRewardOfferedActivity.startIntent(RuntimeEnvironment.getApplication())
                .putExtra("extra.PHOTO_URL", MoneyTests.photoFile());
        return Screens.start(PublishRewardOfferedActivity.class, intent);
    }

    private static List<Object> offers(MainActivity main) {
        return MoneyTests.feedItems(main, FeedPresenterRewardOffered.class, FeedAdapter.GROUP_MASTER_REWARD_OFFERED);
    }

    @Test
    public void paidFromTheBalanceItShowsInTheSquareAndInMyOffers() throws Exception {
        StandInServer.deposit(mMe.id, 10000);
        PublishRewardOfferedActivity activity = start();
        click(activity.findViewById(R.id.submit));
        List<String> panel = MoneyTests.payPanel(activity);
        assertTrue(panel.toString(), panel.contains("(100.00元)") && panel.contains("-￥30.00"));
        click(activity.findViewById(R.id.item_pay_submit));
        Intent success = Screens.nextStarted("the success page");
        assertEquals(PublishRewardOfferedSuccessActivity.class.getName(), success.getComponent().getClassName());
        List<String> shown = Screens.texts(Screens.follow(success).findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("48小时") && shown.contains("￥30"));
        assertEquals(7000, MoneyTests.balance());

        final MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication(), true, false));
        Screens.waitUntil("the offer in the square", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return offers(main).size() == 1;
            }
        });
        OrdersRewardOffered offer = (OrdersRewardOffered) offers(main).get(0);
        assertEquals(3000, offer.money);
        assertEquals(48, offer.duration);
        assertTrue(offer.isIng());

        final OrdersActivity orders = Screens.start(OrdersActivity.class, OrdersActivity.startIntent(RuntimeEnvironment.getApplication()));
        orders.showSubOrders(AbsSubOrdersBaseFragment.OPTIONS_INDEX_SEND_REWARDOFFERED);
        Screens.waitUntil("the offer in my offers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Object> mine = MoneyTests.feedItems(orders, FeedPresenterSubOrdersRewardOfferedMine.class, FeedAdapter.GROUP_MASTER_REWARD_OFFERED);
                return mine.size() == 1 && ((OrdersRewardOffered) mine.get(0)).id == ((OrdersRewardOffered) offers(main).get(0)).id;
            }
        });
    }

    @Test
    public void paidThroughAlipayItStaysUnpaid() throws Exception {
        PublishRewardOfferedActivity activity = start();
        click(activity.findViewById(R.id.submit));
        // no balance: the whole amount goes to Alipay, whose stand-in answers unpaid
        assertTrue(MoneyTests.payPanel(activity).contains("-￥30.00"));
        assertTrue(activity.findViewById(R.id.item_alipay).isSelected());
        click(activity.findViewById(R.id.item_pay_submit));
        MoneyTests.waitForToast("支付失败");
        assertTrue(!activity.isFinishing());
        // the order (the first of the fresh server) is still waiting for its payment, and my list does not show it
        assertEquals(0, MoneyTests.api().getOrdersRewardOfferedDetail(1, MoneyTests.auth()).toBlocking().single().response.ordersRewardOffered.progress);
        assertEquals(0, MoneyTests.api().getMineRewardOfferedList(MoneyTests.auth()).toBlocking().single().response.results.size());
    }
}
