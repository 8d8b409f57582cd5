package cn.com.milera.huawo.gui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import cn.com.milera.huawo.R;

import cn.com.milera.huawo.internet.CommentOperator;
import cn.com.milera.huawo.internet.DrawingLikeOperator;
import cn.com.milera.huawo.internet.DrawingUploadOperator;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;
import cn.com.milera.huawo.internet.PayOrderOperator;
import cn.com.milera.huawo.internet.SubmitOrderOperator;
import cn.com.milera.huawo.model.CommentReply;
import cn.com.milera.huawo.model.Photo;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The older notices screen: notices, and the order box with its paid orders. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static final String ARTIST = "13900000031";
    private static final String BUYER = "13900000032";

    @Test
    public void listsALikeAndAnOrderThatIsAccepted() throws Exception {
        StandInServer.reset();
        String artistToken = OldAccounts.register(ARTIST, "secret1");
        int artistId = OldAccounts.me().getId();
        OldAccounts.takeOrders(artistToken, 2000);
        Photo artistPhoto = OldAccounts.uploadPhoto(artistToken);
        int drawingId = new DrawingUploadOperator(artistPhoto.getId(), OldAccounts.image().getPath(), artistToken, null)
                .doRequest().getDrawing().getId();
        String buyerToken = OldAccounts.register(BUYER, "secret1");
        new DrawingLikeOperator(drawingId, buyerToken).doRequest();
        Photo buyerPhoto = OldAccounts.uploadPhoto(buyerToken);
        int orderId = new SubmitOrderOperator(artistId, 2000, buyerPhoto.getId(), buyerToken).doRequest().getOrder().getId();
        new PayOrderOperator(orderId, buyerToken, 2000).doRequest();
        StandInServer.notifyPaid(1, orderId);
        OldAccounts.logIn(ARTIST, "secret1");

        final NotificationActivity notices = Screens.start(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        Screens.waitUntil("the like", () -> shows(notices, "赞了你的画像"));
        assertTrue(shows(notices, "有0个约画进行中"));
        assertTrue(shows(notices, "1"));

        OldAccounts.clickText(notices.getWindow().getDecorView(), "约画箱");
        final NotificationActivity orders = (NotificationActivity) Screens.follow(Screens.nextStarted("the order box"));
        Screens.waitUntil("the order", () -> shows(orders, "待接单"));
        OldAccounts.clickText(orders.getWindow().getDecorView(), "接受");
        Screens.waitUntil("the accepted order", () -> shows(orders, "继续画"));

        assertEquals(5, new OrderNotificationListOperator(artistId, artistToken).doRequest().getResultArray().get(0).getStatus());
        assertEquals(DrawpadActivity.class.getName(), Screens.nextStarted("the drawing pad").getComponent().getClassName());
    }

    @Test
    public void theNextPageLoadsAtTheEndOfTheList() throws Exception {
        StandInServer.reset();
        String artistToken = OldAccounts.register(ARTIST, "secret1");
        int drawingId = new DrawingUploadOperator(OldAccounts.uploadPhoto(artistToken).getId(), OldAccounts.image().getPath(),
                artistToken, null).doRequest().getDrawing().getId();
        String buyerToken = OldAccounts.register(BUYER, "secret1");
        for (int i = 1; i <= 21; i++) {
            CommentReply comment = new CommentReply();
            comment.setContent("第" + i + "条");
            new CommentOperator(drawingId, comment, buyerToken).doRequest();
        }
        OldAccounts.logIn(ARTIST, "secret1");

        final NotificationActivity notices = Screens.start(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class));
        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.recyclerView);
        Screens.waitUntil("the first page", () -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        Screens.waitUntil("the next page", () -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(21);
        Screens.waitUntil("the oldest notice", () -> shows(notices, "评论了你的画像\n第1条"));
    }

    private static boolean shows(NotificationActivity activity, String text) {
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        return texts.contains(text);
    }
}
