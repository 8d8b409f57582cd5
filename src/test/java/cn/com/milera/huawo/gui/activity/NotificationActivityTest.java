package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.internet.CommentOperator;
import cn.com.milera.huawo.internet.DrawingLikeOperator;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;
import cn.com.milera.huawo.internet.PayOrderOperator;
import cn.com.milera.huawo.internet.SubmitOrderOperator;
import cn.com.milera.huawo.model.CommentReply;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The older notices screen: notices, and the order box with its paid orders. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Builds an explicit intent from the Robolectric application, so each call starts a new screen
     * under whatever session is set at that moment.
     */
    private static NotificationActivity open() {
        return Screens.start(NotificationActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
    }

    @Test
    public void listsALikeAndAnOrderThatIsAccepted() throws Exception {
        OlderScreens.Account artist = OlderScreens.account();
        // Orders are switched on before the order is submitted, at the same price of 2000 that the
        // submit and pay requests use.
        OlderScreens.takeOrders(artist, 2000);
        int drawingId = OlderScreens.publish(artist);
        OlderScreens.Account buyer = OlderScreens.account();
        new DrawingLikeOperator(drawingId, buyer.token).doRequest();
        int orderId = new SubmitOrderOperator(artist.id, 2000, OlderScreens.photo(buyer).getId(), buyer.token).doRequest().getOrder().getId();
        new PayOrderOperator(orderId, buyer.token, 2000).doRequest();
        StandInServer.notifyPaid(1, orderId);
        // Signing in comes last: the requests above each carry their own account's token, while
        // the screen reads the app's session.
        OlderScreens.signIn(artist);

        NotificationActivity notices = open();
        Screens.waitUntil("the like", () -> shows(notices, "赞了你的画像"));
        // Each text must equal a shown text exactly, so these check the whole order summary line
        // and a lone count of 1 somewhere in the window.
        assertTrue(shows(notices, "有0个约画进行中"));
        assertTrue(shows(notices, "1"));

        Screens.clickText(notices.getWindow().getDecorView(), "约画箱");
        // The order box is a second NotificationActivity, reached by following the intent that the
        // click started.
        NotificationActivity orders = (NotificationActivity) Screens.follow(Screens.nextStarted("the order box"));
        Screens.waitUntil("the order", () -> shows(orders, "待接单"));
        Screens.clickText(orders.getWindow().getDecorView(), "接受");
        Screens.waitUntil("the accepted order", () -> shows(orders, "继续画"));

        // After the accept click, the first order the server lists for the artist has status 5.
        assertEquals(5, new OrderNotificationListOperator(artist.id, artist.token).doRequest().getResultArray().get(0).getStatus());
        // Accepting also starts the drawing pad; only the started intent's class is checked, and
        // the pad is never opened.
        assertEquals(DrawpadActivity.class.getName(), Screens.nextStarted("the drawing pad").getComponent().getClassName());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
        OlderScreens.Account artist = OlderScreens.account();
        int drawingId = OlderScreens.publish(artist);
        OlderScreens.Account buyer = OlderScreens.account();
        // Posts 21 comments, numbered 1 to 21 in their text, each of which becomes a notice for
        // the artist.
        for (int i = 1; i <= 21; i++) {
            CommentReply comment = new CommentReply();
            comment.setContent("第" + i + "条");
            new CommentOperator(drawingId, comment, buyer.token).doRequest();
        }
        OlderScreens.signIn(artist);

        NotificationActivity notices = open();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.recyclerView);
        // The first load shows 21 rows. Scrolling to index 20, the last row, asks for the next
        // page, and the count then reaches 22.
        Screens.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        Screens.waitUntil("the next page", () -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        // The first comment posted is the one expected at index 21, the end of the list; its
        // notice and its text are shown with a line break between them.
        Screens.waitUntil("the oldest notice", () -> shows(notices, "评论了你的画像\n第1条"));
    }

    /**
     * Gathers every shown text under the window and asks for an exact match, so a text that only
     * contains the wanted words does not count.
     */
    private static boolean shows(NotificationActivity activity, String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
