/*
 * Drives the older payment, balance and withdrawal screens under Robolectric with fresh accounts.
 * The booking tests place a PaymentData in the shared app data before opening a screen. Amounts
 * are in cents: 2000 shows as ￥20.00 and 12345 as ￥123.45. Screens started by one another are
 * followed through the intents they started.
 */
package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.PaymentData;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;
import cn.com.milera.huawo.model.Photo;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The older screens of money: paying for an order, the balance and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    /** A new user, signed in, about to book the artist's drawing at 20 yuan; and with a photo when one is given. */
    private static void ordering(OlderScreens.Account artist, boolean withPhoto) throws Exception {
        OlderScreens.Account me = OlderScreens.account();
        OlderScreens.signIn(me);
        PaymentData payment = new PaymentData();
        payment.setOrderingFromUser(artist.user);
        payment.setPrice(2000);
        // A photo is made for the buyer in every case, so the chooser has one to list; withPhoto
        // only decides whether it is already picked in the payment.
        Photo photo = OlderScreens.photo(me);
        if (withPhoto) {
            payment.setOrderingPhoto(photo);
        }
        OlderScreens.dataManager().getAppData().setPaymentData(payment);
    }

    @Test
    public void payingForAnOrderEndsUnpaid() throws Exception {
        OlderScreens.Account artist = OlderScreens.account();
        // The artist opens bookings at the same price. The refused-order test shows that an
        // account without this refuses the booking.
        OlderScreens.takeOrders(artist, 2000);
        ordering(artist, false);

        OrderPhotoChooserActivity chooser = Screens.start(OrderPhotoChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPhotoChooserActivity.class));
        RecyclerView photos = (RecyclerView) chooser.findViewById(R.id.recyclerView);
        // The list has two children once the photo is in, and the photo is child 1.
        Screens.waitUntil("the photo", () -> photos.getChildCount() == 2);
        photos.getChildAt(1).findViewById(R.id.imageView).performClick();
        chooser.findViewById(R.id.button_confirm).performClick();
        PayActivity pay = (PayActivity) Screens.follow(Screens.nextStarted("the pay screen"));
        assertTrue(Screens.texts(pay.getWindow().getDecorView()).contains("￥20.00"));
        pay.findViewById(R.id.button_pay).performClick();
        // With the Alipay app missing, the payment cannot start, so the screen must show this
        // toast and leave its confirming state.
        Screens.waitForToast("未安装支付宝");

        assertTrue(pay.findViewById(R.id.button_pay).isEnabled());
        assertFalse(pay.findViewById(R.id.pay_activity_confirming).isShown());
        // An unpaid order sends no notice, so the artist's order notice list stays empty.
        assertTrue(new OrderNotificationListOperator(artist.id, artist.token).doRequest().getResultArray().isEmpty());
    }

    @Test
    public void aRefusedOrderLetsThePayButtonBeTappedAgain() throws Exception {
        // This artist account never called takeOrders and so refuses bookings. Because the photo
        // is preset, PayActivity opens directly without the chooser.
        ordering(OlderScreens.account(), true);

        PayActivity pay = Screens.start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
        pay.findViewById(R.id.button_pay).performClick();
        Screens.waitForToast("对方未开启约画");
        assertTrue(pay.findViewById(R.id.button_pay).isEnabled());
    }

    @Test
    public void aWithdrawalToAnAddedAccountLowersTheBalance() throws Exception {
        OlderScreens.Account me = OlderScreens.account();
        OlderScreens.signIn(me);
        // Credits 12345 cents, which MyIncomeActivity must show as ￥123.45.
        StandInServer.deposit(me.id, 12345);
        SettingActivity setting = Screens.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        Screens.clickText(setting.getWindow().getDecorView(), "我的余额");
        // Built through a controller rather than follow, so that the test can pause and resume it
        // later to reload the balance.
        ActivityController<MyIncomeActivity> income = Robolectric.buildActivity(MyIncomeActivity.class,
                Screens.nextStarted("the balance")).setup();
        Screens.waitUntil("the balance", () -> shows(income.get(), "￥123.45"));

        income.get().findViewById(R.id.button_apply_withdraw).performClick();
        ActivityController<ApplyWithdrawActivity> apply = Robolectric.buildActivity(ApplyWithdrawActivity.class,
                Screens.nextStarted("the withdrawal")).setup();
        apply.get().findViewById(R.id.button_change_add_account).performClick();
        AddAlipayAccountActivity account = (AddAlipayAccountActivity) Screens.follow(Screens.nextStarted("the account"));
        input(account, "支付宝账户姓名", "王小画");
        input(account, "支付宝账号", "painter@example.com");
        account.findViewById(R.id.title_next).performClick();
        Screens.waitUntilFinished(account);

        // Pausing and resuming makes the withdrawal screen load again and show the newly added
        // account.
        apply.pause().resume();
        Screens.waitUntil("the account", () -> shows(apply.get(), "painter@example.com"));
        apply.get().findViewById(R.id.subview_applying_withdraw).findViewById(R.id.button_confirm).performClick();
        Activity applied = apply.get();
        Screens.waitUntil("the application", () -> applied.findViewById(R.id.subview_applied_withdraw).isShown());
        applied.findViewById(R.id.subview_applied_withdraw).findViewById(R.id.button_confirm).performClick();
        assertTrue(applied.isFinishing());

        income.pause().resume();
        // The whole balance has been withdrawn, so after a reload it reads ￥0.00.
        Screens.waitUntil("the lower balance", () -> shows(income.get(), "￥0.00"));
    }

    /** Types the text for the row as its editor screen does, and hands the editor's result back. */
    private static void input(Activity screen, String row, String text) {
        Screens.clickText(screen.getWindow().getDecorView(), row);
        // Each row opens its own editor screen, which is found through the intent the row started.
        Activity editor = Screens.follow(Screens.nextStarted(row));
        ((AutoCompleteTextView) editor.findViewById(R.id.input)).setText(text);
        editor.findViewById(R.id.button_confirm).performClick();
        Screens.deliver(editor, screen);
    }

    private static boolean shows(Activity activity, String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
