/*
 * Exercises the doodle board end to end against the server API. Before each test a fresh user with
 * one photo is signed in, and every guide is marked as seen so no overlay covers the board. Each
 * test opens the board on that photo, an order or a reward, draws with synthetic touch gestures,
 * and checks the server and the local draft storage. Helpers wait for a laid-out board, for a
 * titled dialog past the click gate, and for exported DoodleData. orderedDrawing shifts the server
 * clock around a booking so that deadlines can be tested.
 */
package com.milera.huawo.module.drawingdoodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.data.ManualManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.Photo;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.module.drawingdoodle.appendcomment.AppendCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/** Drawing over a photo: draft, submit, the straw, an order's deadline, a reward taken up, the empty board refused. */
@RunWith(RobolectricTestRunner.class)
public class DrawingDoodleActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final DefaultApiService mApi = Accounts.api();
    /**
     * Recreated before each test, so drafts, drawings and orders are keyed by a user no other test
     * touches.
     */
    private TokenResponse mMe;
    /**
     * The user's only photo, read back from the server so the id and url passed to the board match
     * what it holds.
     */
    private Photo mPhoto;

    @Before
    public void signInWithAPhoto() {
        mMe = Accounts.create();
        Accounts.signIn(mMe);
        Accounts.photo(mMe);
        // get(0) is the photo just made, since the new user has no other.
        mPhoto = mApi.photoList(mMe.user.id, Accounts.auth()).toBlocking().single().response.results.get(0).Photo;
        // a user who has seen the guides, which otherwise come over the board once each
        ManualManager manuals = ManualManager.getInstance();
        manuals.notifyDoodleBackgroundLayerTipShown(true);
        manuals.notifyDoodleStrawShown(true);
        manuals.notifyDoodleRecentColorsShown(true);
        manuals.notifyDoodlePanColorsShown(true);
    }

    private static DrawingDoodleActivity open(Intent intent) {
        DrawingDoodleActivity activity = Screens.start(DrawingDoodleActivity.class, intent);
        // A width above zero means layout has run; touches sent earlier would land on a zero-sized
        // view.
        Screens.waitUntil("the board", () -> activity.getDraftItem() != null && activity.findViewById(R.id.doodle_view).getWidth() > 0);
        return activity;
    }

    /** Down on the first point, moves through the others, up. */
    private static void draw(DrawingDoodleActivity activity, float... xy) {
        View view = activity.findViewById(R.id.doodle_view);
        long down = SystemClock.uptimeMillis();
        // xy holds x,y pairs and must have an even length. A single pair gives a down then an up
        // with no move, which the draft test shows is stored as a point.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Every event shares the down time, so the view reads the whole call as one gesture.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The up repeats the last pair, so the stroke ends where the last move did.
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    private static AlertDialog dialog(String title) {
        Screens.waitUntil("the dialog " + title, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
        // a user takes longer than the click gate to answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static DoodleData drawing(DrawingDoodleActivity activity) {
        // The export answers through a callback, possibly later, so the reference carries the
        // value out and the wait polls it until set.
        AtomicReference<DoodleData> data = new AtomicReference<>();
        activity.exportDoodleData(data::set);
        Screens.waitUntil("the drawing's data", () -> data.get() != null);
        return data.get();
    }

    @Test
    public void strokesUndoneOnceAreSavedAsADraftThatComesBack() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        // Three strokes: a three-point line, a lone point and a two-point line. The undo drops the
        // last, leaving two steps.
        draw(activity, 20, 30, 60, 90, 100, 120);
        draw(activity, 150, 150);
        draw(activity, 150, 40, 160, 200);
        Screens.click(activity.findViewById(R.id.action_undo));
        // Serialised before leaving, so the restored draft can be compared whole, including the
        // pencil, the board and its size.
        String drawn = new Gson().toJson(drawing(activity));

        // Lets the click gate lapse before back is pressed, as dialog does before answering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        dialog("保存草稿").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntilFinished(activity);
        // The draft is stored under the user's id.
        assertNotNull(DoodleManager.getInstance().getDraft(mMe.user.id));

        DrawingDoodleActivity again = Screens.start(DrawingDoodleActivity.class,
                DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        // Reopening the board on the same photo offers the stored draft, and the positive answer
        // restores it.
        dialog("发现一个草稿, 是否恢复?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the draft", () -> again.getDraftItem() != null);
        DoodleData data = drawing(again);
        // Two steps, so the undone line did not come back. The first step keeps its raw pairs in
        // order: 20,30, then 60,90, then 100,120.
        assertEquals(2, data.drawStepDatas.size());
        assertEquals(DoodleData.DrawStepData.TYPE_LINE, data.drawStepDatas.get(0).type);
        assertEquals(Arrays.asList(20f, 30f, 60f, 90f, 100f, 120f), data.drawStepDatas.get(0).points);
        assertEquals(DoodleData.DrawStepData.TYPE_POINT, data.drawStepDatas.get(1).type);
        // the pencil, the board and its size come back as they were drawn
        assertEquals(drawn, new Gson().toJson(data));
        // a restored draft leaves the storage until it is saved again
        assertNull(DoodleManager.getInstance().getDraft(mMe.user.id));
    }

    @Test
    public void submitUploadsTheDrawingUnderThePhotoWithItsReplayAndAComment() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        draw(activity, 20, 30, 60, 90, 100, 120);
        // Submit asks for confirmation first; only the positive answer uploads.
        Screens.click(activity.findViewById(R.id.top_bar_submit));
        dialog("确认提交").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = Screens.nextStarted("the comment screen");
        assertEquals(AppendCommentActivity.class.getName(), next.getComponent().getClassName());
        // The board hands over to the comment screen and finishes itself.
        assertTrue(activity.isFinishing());
        String auth = Accounts.auth();
        List<Drawing> mine = mApi.drawingList(mMe.user.id, auth).toBlocking().single().response.results;
        // Exactly one drawing, because the user is new and only this submit made one.
        assertEquals(1, mine.size());
        int drawingId = mine.get(0).id;
        assertEquals(mPhoto.id, mine.get(0).PhotoId);
        // The photo's drawing count reads 1 after the upload.
        assertEquals(1, mApi.photoList(mMe.user.id, auth).toBlocking().single().response.results.get(0).Photo.dCount);
        // the replay data follows in the background, its progress in a notification
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait keeps polling until there is exactly one notification and its text is the
        // success message.
        Screens.waitUntil("the replay data", () -> {
            List<Notification> shown = shadowOf(notifications).getAllNotifications();
            return shown.size() == 1 && "上传成功".equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        });
        // A play id above zero shows that the replay data was attached to the drawing.
        assertTrue(mApi.drawingDetail(drawingId, auth).toBlocking().single().response.drawing.getPlayId() > 0);

        // The intent the board started is followed to open the comment screen for the new drawing.
        Activity comment = Screens.follow(next);
        ((EditText) comment.findViewById(R.id.comment_edit_text)).setText("第一幅");
        Screens.click(comment.findViewById(R.id.toolbar_more));
        Screens.waitUntilFinished(comment);
        // get(0) is the only comment on the freshly made drawing.
        assertEquals("第一幅", mApi.drawingCommentList(drawingId, auth).toBlocking().single().response.results.get(0).content);
    }

    @Test
    public void strawTakesTheCanvasColourForThePencil() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        // The colour button opens the palette, and the small straw arms picking, so the next touch
        // takes a colour instead of drawing.
        Screens.click(activity.findViewById(R.id.action_brush_color));
        Screens.click(activity.findViewById(R.id.color_straw_small));
        // the straw on the bare board takes its light grey
        draw(activity, 50, 60);
        // 0xfff1f1f1 is fully opaque, with red, green and blue all 0xf1.
        Screens.waitUntil("the picked colour",
                () -> ((DrawingDoodleActionColorView) activity.findViewById(R.id.action_brush_color)).getColor() == 0xfff1f1f1);

        // and the pencil is back, drawing in it
        draw(activity, 20, 30, 60, 90);
        List<DoodleData.DrawStepData> steps = drawing(activity).drawStepDatas;
        // One step only: the straw's touch made none, and the line after it made this one.
        assertEquals(1, steps.size());
        assertEquals(DoodleData.BrushData.TYPE_PENCIL, steps.get(0).brushData.type);
        assertEquals(0xfff1f1f1, steps.get(0).brushData.color);
    }

    /**
     * I take orders at 10 yuan, and a customer books a drawing of his photo; it is paid when the server's clock
     * stands back by clockBack, and due 48 h after. Returns the order as my list shows it.
     */
    private OrderNotice orderedDrawing(long clockBack) {
        // 1000 matches the 10 yuan of the Javadoc, so amounts are in hundredths, as with the
        // offers below.
        Accounts.openOrders(mMe, 1000);
        // The clock goes back before booking, so the payment is stamped clockBack in the past.
        StandInServer.moveClock(-clockBack);
        try {
            Accounts.book(Accounts.create(), mMe.user);
            // get(0) is this booking, the only order the new user has accepted.
            return mApi.getOrdersAcceptAccepted(mMe.user.id, Accounts.auth()).toBlocking().single().response.results.get(0);
        } finally {
            StandInServer.moveClock(clockBack);
        }
    }

    @Test
    public void anOrderPastItsDeadlineEndsWithTheExpiryDialog() {
        // paid 48 h and a minute ago, as the server counted it running then
        OrderNotice order = orderedDrawing(48 * 3600 * 1000L + 60000);
        // Not started through open: the expiry dialog comes up, and the test waits for that
        // instead of for a ready board.
        DrawingDoodleActivity activity = Screens.start(DrawingDoodleActivity.class, DrawingDoodleActivity.startIntent(mApp, order));
        // After the negative answer the board finishes.
        dialog("时间已过期").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntilFinished(activity);
        // The countdown field still shows the expiry message once the board has finished.
        assertEquals("时间已过期", ((TextView) activity.findViewById(R.id.count_down_text)).getText().toString());
    }

    @Test
    public void anOrderWithoutATimeHasNoDeadline() {
        OrderNotice order = orderedDrawing(0);
        // The time is cleared on the client's copy of the order before it is passed to the board.
        order.time = null;
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, order));
        // With no time, the countdown is hidden rather than shown.
        assertEquals(View.GONE, activity.findViewById(R.id.count_down_text).getVisibility());
        draw(activity, 20, 30, 60, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        // Back after a stroke still offers a draft; dialog's wait for this title is itself the
        // check.
        dialog("保存草稿");
    }

    @Test
    public void aRewardIsTakenUpByTheBoardAndItsDrawingSubmittedToIt() {
        // a customer offers 30 yuan for a day on one of his photos, and 50 on another
        TokenResponse customer = Accounts.create();
        // The other offer is made first, at 5000, and the one confirmed below at 3000, both in
        // hundredths.
        int otherId = Accounts.offer(customer, 5000);
        int offerId = Accounts.offer(customer, 3000);
        String auth = Accounts.auth();
        OrdersRewardOffered other = mApi.getOrdersRewardOfferedDetail(otherId, auth).toBlocking().single().response.ordersRewardOffered;
        OrdersRewardOffered offer = mApi.getOrdersRewardOfferedDetail(offerId, auth).toBlocking().single().response.ordersRewardOffered;

        // not taken up yet, each board opens through a confirmation: I leave the other's, and confirm this one
        Activity confirm = Screens.follow(DrawingDoodleActivity.startIntent(mApp, other));
        Screens.click(confirm.findViewById(R.id.action_confirm_close));
        confirm = Screens.follow(DrawingDoodleActivity.startIntent(mApp, offer));
        // Confirming starts the board itself, which nextStarted catches.
        Screens.click(confirm.findViewById(R.id.action_confirm_picture));
        DrawingDoodleActivity activity = open(Screens.nextStarted("the board"));
        // The board opened through the confirmation carries order type 2.
        assertEquals(2, activity.getOrderType());
        draw(activity, 20, 30, 60, 90);
        Screens.click(activity.findViewById(R.id.top_bar_submit));
        dialog("确认提交").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.nextStarted("the comment screen");

        // The left offer has no acceptance, so closing its confirmation took nothing up.
        assertEquals(0, mApi.getOrdersRewardOfferedDetail(otherId, auth).toBlocking().single().response.ordersRewardOffered
                .ordersRewardAccepteds.size());
        offer = mApi.getOrdersRewardOfferedDetail(offerId, auth).toBlocking().single().response.ordersRewardOffered;
        // One acceptance, made by confirming and then submitting on this offer.
        assertEquals(1, offer.ordersRewardAccepteds.size());
        OrdersRewardOfferedAccept accept = offer.ordersRewardAccepteds.get(0);
        assertEquals(mMe.user.id, accept.UserId);
        // Progress reads 1 once the drawing is submitted to the offer.
        assertEquals(1, accept.progress);
        // The acceptance points at the user's first listed drawing, the one just submitted.
        assertEquals(mApi.drawingList(mMe.user.id, auth).toBlocking().single().response.results.get(0).id, accept.DrawingId);
    }

    @Test
    public void emptyDrawingIsRefusedOnSubmit() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        // A single stroke, undone, leaves no steps, which submit refuses with a toast while the
        // board stays open.
        draw(activity, 20, 30, 60, 90);
        Screens.click(activity.findViewById(R.id.action_undo));
        Screens.click(activity.findViewById(R.id.top_bar_submit));
        Screens.waitForToast("绘画内容无效, 不能提交");
        assertFalse(activity.isFinishing());
    }

}
