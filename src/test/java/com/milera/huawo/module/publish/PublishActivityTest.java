/*
 * Robolectric tests for publishing a photo with or without a tip, through the pay panel, which
 * combines the balance with one third-party method. Each test signs in a new user, can put money
 * on the server with StandInServer.deposit, and starts the publish screen with a photo file. After
 * publishing, the main screen starts with extras that depend on whether a tip was paid. Results
 * are read back through the API with the session's auth. The server keeps amounts in cents, and
 * the screen shows yuan.
 */
package com.milera.huawo.module.publish;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.Extras;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    /**
     * One API service per test instance, used to read back the feed, the paid offers and the
     * balance.
     */
    private final DefaultApiService mApi = Accounts.api();

    /** The publish screen with a new photo, as the selfie screen hands it over. */
    private PublishActivity start() throws Exception {
        Intent intent = PublishActivity.startIntent(RuntimeEnvironment.getApplication());
        intent.putExtra("extra.PHOTO_URL", Screens.photoFile());
        return Screens.start(PublishActivity.class, intent);
    }

    /** Adds a tip through the money sheet, submits, and waits for the pay panel. */
    private static void submitWithTip(PublishActivity publish, String yuan) {
        click(publish.findViewById(R.id.money_text));
        // Runs 600 ms of queued main-looper work, so the money sheet is showing before its button
        // is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Screens.clickInDialog(yuan);
        shadowOf(Looper.getMainLooper()).idle();
        // The label changes from "加小费" to the picked amount with a yuan sign in front.
        assertEquals("￥" + yuan, text(publish, R.id.money_text));

        click(publish.findViewById(R.id.submit));
        Screens.payPanel(publish);
    }

    private static void assertMainScreen(Intent next, boolean onceRewardOffered) {
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP brings an existing main screen back to the front rather than stacking a new
        // one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Each extra defaults to the opposite of the expected value, so an absent extra fails the
        // check.
        assertEquals(onceRewardOffered, next.getBooleanExtra(Extras.HOME_ONCE_INDEX_REWARDOFFERED, !onceRewardOffered));
        assertEquals(!onceRewardOffered, next.getBooleanExtra(Extras.HOME_ONCE_INDEX_RECOMMEND, onceRewardOffered));
    }

    private List<OrdersRewardOffered> myPaidRewardOffers() {
        return mApi.getMineRewardOfferedList(SessionManager.getInstance().getAuth()).toBlocking().first().response.results;
    }

    @Test
    public void aPhotoWithNoTipAppearsInTheLatestFeed() throws Exception {
        User me = Accounts.signInNew();
        PublishActivity publish = start();
        assertEquals("加小费", text(publish, R.id.money_text));

        click(publish.findViewById(R.id.submit));
        // Without a tip, submit goes straight to the main screen, opened on the recommend index,
        // with no pay panel.
        assertMainScreen(Screens.nextStarted("the main screen"), false);
        assertTrue(publish.isFinishing());

        // The newest item in the latest feed must be this user's photo.
        Drawing latest = mApi.latestList(SessionManager.getInstance().getAuth()).toBlocking().first().response.results.get(0);
        assertEquals(me.id, latest.Photo.UserId);
        assertTrue(myPaidRewardOffers().isEmpty());
    }

    @Test
    public void aTipPaidFromTheBalancePaysTheOrder() throws Exception {
        User me = Accounts.signInNew();
        StandInServer.deposit(me.id, 5000);
        PublishActivity publish = start();
        submitWithTip(publish, "10");
        // A 5000-cent balance covers the 10 yuan tip, so the balance row is preselected and the
        // third-party row is not.
        assertTrue(publish.findViewById(R.id.item_yue).isSelected());
        assertFalse(publish.findViewById(R.id.item_alipay).isSelected());

        click(publish.findViewById(R.id.item_pay_submit));
        assertMainScreen(Screens.nextStarted("the main screen"), true);

        List<OrdersRewardOffered> paid = myPaidRewardOffers();
        assertEquals(1, paid.size());
        assertEquals(1000, paid.get(0).money);
        // 5000 − 1000 = 4000 cents stay on the balance after the tip.
        assertEquals(4000, mApi.getBalance(SessionManager.getInstance().getAuth()).toBlocking().first().response.balance.balanceAvailable);
    }

    @Test
    public void aTipLeftToAlipayStaysUnpaid() throws Exception {
        Accounts.signInNew();
        PublishActivity publish = start();
        submitWithTip(publish, "20");
        // no balance: all of it on Alipay
        assertTrue(publish.findViewById(R.id.item_alipay).isSelected());
        // With no balance, the full 20 yuan is shown against the third-party row.
        assertEquals("-￥20.00", text(publish, R.id.item_alipay_used));

        click(publish.findViewById(R.id.item_pay_submit));
        Screens.waitForToast("支付失败");
        assertTrue(myPaidRewardOffers().isEmpty());

        // back closes the pay panel first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // After the failed payment, back hides the pay overlay and keeps the activity open.
        publish.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, publish.findViewById(R.id.zcool_hw_content_overlay).getVisibility());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void aBalanceShortOfTheTipLeavesTheRestToOneThirdParty() throws Exception {
        User me = Accounts.signInNew();
        StandInServer.deposit(me.id, 1250);
        PublishActivity publish = start();
        submitWithTip(publish, "30");
        // 1250 cents show as 12.50 on the balance row, and 30.00 − 12.50 = 17.50 is left for the
        // third-party row.
        assertEquals("(12.50元)", text(publish, R.id.item_yuepay_value));
        assertEquals("-￥12.50", text(publish, R.id.item_yuepay_used));
        assertEquals("-￥17.50", text(publish, R.id.item_alipay_used));

        // WeChat takes Alipay's part, the balance stays
        click(publish.findViewById(R.id.item_weixinpay));
        assertEquals("-￥12.50", text(publish, R.id.item_yuepay_used));
        // Only one third-party row holds the rest at a time, so selecting item_weixinpay empties
        // the other row's amount.
        assertEquals("", text(publish, R.id.item_alipay_used));
        assertEquals("-￥17.50", text(publish, R.id.item_weixinpay_used));

        // without the balance, WeChat pays all
        click(publish.findViewById(R.id.item_yue));
        // Unselecting the balance moves the whole 30.00 onto the third-party row.
        assertFalse(publish.findViewById(R.id.item_yue).isSelected());
        assertEquals("-￥30.00", text(publish, R.id.item_weixinpay_used));
    }

    private static String text(PublishActivity publish, int id) {
        return ((TextView) publish.findViewById(id)).getText().toString();
    }
}
