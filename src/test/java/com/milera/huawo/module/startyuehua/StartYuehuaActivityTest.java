/*
 * Tests booking an artist end to end. A funded user books and pays an artist whose orders are open
 * at 2000, and the success page and the booker's balance are checked. The artist then finds the
 * order in the accepted-orders feed and opens the drawing screen from it. Uploading a drawing for
 * that order pays the artist and moves it into the booker's finished orders.
 */
package com.milera.huawo.module.startyuehua;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.DrawingUploadHelper;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.module.drawingdoodle.DrawingDoodleActivity;
import com.milera.huawo.module.orders.OrdersActivity;
import com.milera.huawo.module.orders.sub.AbsSubOrdersBaseFragment;
import com.milera.huawo.module.orders.sub.FeedAdapterOrderYuehua;
import com.milera.huawo.module.orders.sub.acceptyuehua.FeedPresenterSubOrdersAcceptYuehuaAll;
import com.milera.huawo.module.startyuehua.success.StartYuehuaSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** Booking an artist (约画): the order, its payment, the artist's list and drawing. */
@RunWith(RobolectricTestRunner.class)
public class StartYuehuaActivityTest {

    /**
     * A fresh artist is made before each test and reused when the test signs in as that account.
     */
    private TokenResponse mArtist;

    @Before
    public void artistTakesOrders() {
        mArtist = Accounts.create();
        // 2000 is the price in fen. The booking screen shows it as ￥20, and the booker's 5000
        // drops to 3000.
        Accounts.openOrders(mArtist, 2000);
    }

    @Test
    public void bookedAndPaidTheArtistSeesTheOrderAndDrawsIt() throws Exception {
        TokenResponse me = Accounts.create();
        Accounts.signIn(me);
        StandInServer.deposit(me.user.id, 5000);
        // Screens.photoFile() supplies the photo the order is for, under the extra key the booking
        // screen reads.
        Intent intent = StartYuehuaActivity.startIntent(RuntimeEnvironment.getApplication(), mArtist.user.id, null, mArtist.user.username, 2000)
                .putExtra("extra.PHOTO_URL", Screens.photoFile());
        StartYuehuaActivity activity = Screens.start(StartYuehuaActivity.class, intent);
        assertEquals("￥20", ((TextView) activity.findViewById(R.id.pay_money_text)).getText().toString());
        click(activity.findViewById(R.id.submit));
        assertTrue(Screens.payPanel(activity).contains("-￥20.00"));
        click(activity.findViewById(R.id.item_pay_submit));
        Intent success = Screens.nextStarted("the success page");
        assertEquals(StartYuehuaSuccessActivity.class.getName(), success.getComponent().getClassName());
        List<String> shown = Screens.texts(Screens.follow(success).findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains(mArtist.user.username) && shown.contains("￥20"));
        // 5000 deposited minus the 2000 price leaves 3000.
        assertEquals(3000, Accounts.balance());

        Accounts.signIn(mArtist);
        OrdersActivity orders = Screens.start(OrdersActivity.class, OrdersActivity.startIntent(RuntimeEnvironment.getApplication()));
        // This switches to the accept-yuehua tab, whose feed received() reads.
        orders.showSubOrders(AbsSubOrdersBaseFragment.OPTIONS_INDEX_ACCEPT_YUEHUA);
        // The order is polled for until exactly one appears, because the feed is filled after the
        // screen starts.
        Screens.waitUntil("the order in the artist's list", () -> received(orders).size() == 1);
        OrderNotice order = (OrderNotice) received(orders).get(0);
        assertEquals(5, order.status);
        assertEquals(me.user.id, order.getUserId());
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recycler_view);
        // Position 0 holds the only order, and its draw action must be visible before it is
        // clicked.
        View draw = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_action_draw);
        assertEquals(View.VISIBLE, draw.getVisibility());
        click(draw);
        Intent doodle = Screens.nextStarted("the drawing screen");
        assertEquals(DrawingDoodleActivity.class.getName(), doodle.getComponent().getClassName());
        // The extra is read with a default of 0, so if it were missing the assertion would fail.
        assertEquals(order.orderId, doodle.getIntExtra("extras.YUEHUA_ORDER_ID", 0));

        // the drawing goes up as the drawing screen uploads it, and finishes the order
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // The upload is called directly, as the drawing screen would call it, with the photo id
        // from the same intent and a 30×40 bitmap. Blocking on single() waits for the API's
        // answer.
        new DrawingUploadHelper(api()).uploadDrawing(doodle.getIntExtra("extra.PHOTO_ID", 0), 1, order.orderId, bitmap, auth())
                .toBlocking().single();
        // Read as the artist, the balance now equals the 2000 price of the order.
        assertEquals(2000, Accounts.balance());
        Accounts.signIn(me);
        // The booker's first finished order is this one, which shows that the upload closed it.
        OrderNotice done = api().getOrdersFinished(me.user.id, auth()).toBlocking().single().response.results.get(0);
        assertEquals(order.orderId, done.orderId);
    }

    /**
     * This reads the items the accept-yuehua presenter holds in the given group, so the test
     * checks data rather than rows on screen.
     */
    private static List<Object> received(OrdersActivity orders) {
        return Screens.feedItems(orders, FeedPresenterSubOrdersAcceptYuehuaAll.class, FeedAdapterOrderYuehua.GROUP_MASTER_ORDER_YUEHUA_ACCEPT);
    }
}
