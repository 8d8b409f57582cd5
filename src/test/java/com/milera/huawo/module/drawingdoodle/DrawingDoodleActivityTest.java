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
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.OrdersRewardOfferedAccept;
import com.milera.huawo.ext.api.entity.Photo;
import com.milera.huawo.ext.api.entity.UpdateUserInfo;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.feed.Seeds;
import com.milera.huawo.module.drawingdoodle.appendcomment.AppendCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.server.StandInServer;

/** Drawing over a photo: draft, submit, the straw, an order's deadline, a reward taken up, the empty board refused. */
@RunWith(RobolectricTestRunner.class)
public class DrawingDoodleActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final DefaultApiService mApi = ApiServiceManager.getInstance().getDefaultApiService();
    private User mMe;
    private Photo mPhoto;

    @Before
    public void signInWithAPhoto() {
        mMe = Accounts.signInNew();
        mPhoto = mApi.uploadPhoto(RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}),
                RequestBody.create(MediaType.parse("text/plain"), "0"), SessionManager.getInstance().getAuth())
                .toBlocking().single().response.photo;
        // a user who has seen the guides, which otherwise come over the board once each
        ManualManager manuals = ManualManager.getInstance();
        manuals.notifyDoodleBackgroundLayerTipShown(true);
        manuals.notifyDoodleStrawShown(true);
        manuals.notifyDoodleRecentColorsShown(true);
        manuals.notifyDoodlePanColorsShown(true);
    }

    private static DrawingDoodleActivity open(Intent intent) {
        final DrawingDoodleActivity activity = Screens.start(DrawingDoodleActivity.class, intent);
        Screens.waitUntil("the board", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getDraftItem() != null && activity.findViewById(R.id.doodle_view).getWidth() > 0;
            }
        });
        return activity;
    }

    /** Down on the first point, moves through the others, up. */
    private static void draw(DrawingDoodleActivity activity, float... xy) {
        View view = activity.findViewById(R.id.doodle_view);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    private static AlertDialog dialog(final String title) {
        Screens.waitUntil("the dialog " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title);
            }
        });
        // a user takes longer than the click gate to answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static DoodleData drawing(DrawingDoodleActivity activity) {
        final AtomicReference<DoodleData> data = new AtomicReference<>();
        activity.exportDoodleData(new DrawingDoodleView.OnLoadDoodleDataListener() {
            @Override
            public void onDoodleDataLoad(DoodleData doodleData) {
                data.set(doodleData);
            }
        });
        Screens.waitUntil("the drawing's data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return data.get() != null;
            }
        });
        return data.get();
    }

    @Test
    public void strokesUndoneOnceAreSavedAsADraftThatComesBack() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        draw(activity, 20, 30, 60, 90, 100, 120);
        draw(activity, 150, 40, 160, 200);
        Accounts.click(activity.findViewById(R.id.action_undo));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        dialog("保存草稿").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the screen to close", isFinishing(activity));
        assertNotNull(DoodleManager.getInstance().getDraft(mMe.id));

        final DrawingDoodleActivity again = Screens.start(DrawingDoodleActivity.class,
                DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        dialog("发现一个草稿, 是否恢复?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil("the draft", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.getDraftItem() != null;
            }
        });
        DoodleData data = drawing(again);
        assertEquals(1, data.drawStepDatas.size());
        assertEquals(Arrays.asList(20f, 30f, 60f, 90f, 100f, 120f), data.drawStepDatas.get(0).points);
        // a restored draft leaves the storage until it is saved again
        assertNull(DoodleManager.getInstance().getDraft(mMe.id));
    }

    @Test
    public void submitUploadsTheDrawingUnderThePhotoWithItsReplayAndAComment() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        draw(activity, 20, 30, 60, 90, 100, 120);
        Accounts.click(activity.findViewById(R.id.top_bar_submit));
        dialog("确认提交").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = Screens.nextStarted("the comment screen");
        assertEquals(AppendCommentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        final String auth = SessionManager.getInstance().getAuth();
        List<Drawing> mine = mApi.drawingList(mMe.id, auth).toBlocking().single().response.results;
        assertEquals(1, mine.size());
        final int drawingId = mine.get(0).id;
        assertEquals(mPhoto.id, mine.get(0).PhotoId);
        assertEquals(1, mApi.photoList(mMe.id, auth).toBlocking().single().response.results.get(0).Photo.dCount);
        // the replay data follows in the background, its progress in a notification
        final NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Screens.waitUntil("the replay data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Notification> shown = shadowOf(notifications).getAllNotifications();
                return shown.size() == 1 && "上传成功".equals(shown.get(0).extras.getString(Notification.EXTRA_TEXT));
            }
        });
        assertTrue(mApi.drawingDetail(drawingId, auth).toBlocking().single().response.drawing.getPlayId() > 0);

        Activity comment = Screens.follow(next);
        ((EditText) comment.findViewById(R.id.comment_edit_text)).setText("第一幅");
        Accounts.click(comment.findViewById(R.id.toolbar_more));
        Screens.waitUntil("the comment screen to close", isFinishing(comment));
        assertEquals("第一幅", mApi.drawingCommentList(drawingId, auth).toBlocking().single().response.results.get(0).content);
    }

    @Test
    public void strawTakesTheCanvasColourForThePencil() {
        final DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        Accounts.click(activity.findViewById(R.id.action_brush_color));
        Accounts.click(activity.findViewById(R.id.color_straw_small));
        // the straw on the bare board takes its light grey
        draw(activity, 50, 60);
        Screens.waitUntil("the picked colour", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((DrawingDoodleActionColorView) activity.findViewById(R.id.action_brush_color)).getColor() == 0xfff1f1f1;
            }
        });

        // and the pencil is back, drawing in it
        draw(activity, 20, 30, 60, 90);
        List<DoodleData.DrawStepData> steps = drawing(activity).drawStepDatas;
        assertEquals(1, steps.size());
        assertEquals(DoodleData.BrushData.TYPE_PENCIL, steps.get(0).brushData.type);
        assertEquals(0xfff1f1f1, steps.get(0).brushData.color);
    }

    /**
     * I take orders at 10 yuan, and a customer orders a drawing of his photo; it is paid when the server's
     * clock stands back by clockBack, and due 48 h after. Returns the order as my list shows it.
     */
    private OrderNotice orderedDrawing(long clockBack) {
        UpdateUserInfo info = UpdateUserInfo.create(mMe);
        info.user.orderSwitch = true;
        info.user.price = 1000;
        mApi.updateUserInfo(mMe.id, info, SessionManager.getInstance().getAuth()).toBlocking().single();
        Seeds.Account customer = Seeds.user("customer");
        String auth = "bearer " + customer.token;
        int orderId = mApi.getYuehuaOrder(mMe.id, 10, Seeds.photo(customer), auth).toBlocking().single().response.order.id;
        StandInServer.deposit(customer.id, 1000);
        StandInServer.moveClock(-clockBack);
        try {
            mApi.confirmPay(0, 0, 1000, 0, 0, 1, orderId, 1000, auth).toBlocking().single();
            return mApi.getOrdersAcceptAccepted(mMe.id, SessionManager.getInstance().getAuth()).toBlocking().single().response.results.get(0);
        } finally {
            StandInServer.moveClock(clockBack);
        }
    }

    @Test
    public void anOrderPastItsDeadlineEndsWithTheExpiryDialog() {
        // paid 48 h and a minute ago, as the server counted it running then
        OrderNotice order = orderedDrawing(48 * 3600 * 1000L + 60000);
        DrawingDoodleActivity activity = Screens.start(DrawingDoodleActivity.class, DrawingDoodleActivity.startIntent(mApp, order));
        dialog("时间已过期").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitUntil("the screen to close", isFinishing(activity));
        assertEquals("时间已过期", ((TextView) activity.findViewById(R.id.count_down_text)).getText().toString());
    }

    @Test
    public void anOrderWithoutATimeHasNoDeadline() {
        OrderNotice order = orderedDrawing(0);
        order.time = null;
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, order));
        assertEquals(View.GONE, activity.findViewById(R.id.count_down_text).getVisibility());
        draw(activity, 20, 30, 60, 90);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        dialog("保存草稿");
    }

    @Test
    public void aRewardIsTakenUpByTheBoardAndItsDrawingSubmittedToIt() {
        // a customer offers 30 yuan for a day on one of his photos, and 50 on another
        Seeds.Account customer = Seeds.user("customer");
        int otherId = Seeds.offer(customer, 5000);
        int offerId = Seeds.offer(customer, 3000);
        String auth = SessionManager.getInstance().getAuth();
        OrdersRewardOffered other = mApi.getOrdersRewardOfferedDetail(otherId, auth).toBlocking().single().response.ordersRewardOffered;
        OrdersRewardOffered offer = mApi.getOrdersRewardOfferedDetail(offerId, auth).toBlocking().single().response.ordersRewardOffered;

        // not taken up yet, each board opens through a confirmation: I leave the other's, and confirm this one
        Activity confirm = Screens.follow(DrawingDoodleActivity.startIntent(mApp, other));
        Accounts.click(confirm.findViewById(R.id.action_confirm_close));
        confirm = Screens.follow(DrawingDoodleActivity.startIntent(mApp, offer));
        Accounts.click(confirm.findViewById(R.id.action_confirm_picture));
        DrawingDoodleActivity activity = open(Screens.nextStarted("the board"));
        assertEquals(2, activity.getOrderType());
        draw(activity, 20, 30, 60, 90);
        Accounts.click(activity.findViewById(R.id.top_bar_submit));
        dialog("确认提交").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.nextStarted("the comment screen");

        assertEquals(0, mApi.getOrdersRewardOfferedDetail(otherId, auth).toBlocking().single().response.ordersRewardOffered
                .ordersRewardAccepteds.size());
        offer = mApi.getOrdersRewardOfferedDetail(offerId, auth).toBlocking().single().response.ordersRewardOffered;
        assertEquals(1, offer.ordersRewardAccepteds.size());
        OrdersRewardOfferedAccept accept = offer.ordersRewardAccepteds.get(0);
        assertEquals(mMe.id, accept.UserId);
        assertEquals(1, accept.progress);
        assertEquals(mApi.drawingList(mMe.id, auth).toBlocking().single().response.results.get(0).id, accept.DrawingId);
    }

    @Test
    public void emptyDrawingIsRefusedOnSubmit() {
        DrawingDoodleActivity activity = open(DrawingDoodleActivity.startIntent(mApp, mPhoto.id, mPhoto.url));
        draw(activity, 20, 30, 60, 90);
        Accounts.click(activity.findViewById(R.id.action_undo));
        Accounts.click(activity.findViewById(R.id.top_bar_submit));
        Screens.waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "绘画内容无效, 不能提交".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
    }

    private static Callable<Boolean> isFinishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }
}
