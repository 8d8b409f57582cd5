package cn.com.milera.huawo.gui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.PaymentData;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older screens of money: paying for an order, the balance and a withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    @Before
    public void setUp() {
        StandInServer.reset();
    }

    @Test
    public void payingForAnOrderEndsUnpaid() throws Exception {
        String artistToken = OldAccounts.register("13900000041", "secret1");
        OldAccounts.takeOrders(artistToken, 2000);
        PaymentData payment = new PaymentData();
        payment.setOrderingFromUser(OldAccounts.me());
        payment.setPrice(2000);
        OldAccounts.uploadPhoto(OldAccounts.register("13900000042", "secret1"));
        OldAccounts.dataManager().getAppData().setPaymentData(payment);

        final OrderPhotoChooserActivity chooser = Screens.start(OrderPhotoChooserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPhotoChooserActivity.class));
        final RecyclerView photos = (RecyclerView) chooser.findViewById(R.id.recyclerView);
        Screens.waitUntil("the photo", () -> photos.getChildCount() == 2);
        photos.getChildAt(1).findViewById(R.id.imageView).performClick();
        chooser.findViewById(R.id.button_confirm).performClick();
        PayActivity pay = (PayActivity) Screens.follow(Screens.nextStarted("the pay screen"));
        assertTrue(Screens.texts(pay.getWindow().getDecorView()).contains("￥20.00"));
        pay.findViewById(R.id.button_pay).performClick();
        Screens.waitUntil("the answer of the pay service", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.button_pay).isEnabled());
        assertFalse(pay.findViewById(R.id.pay_activity_confirming).isShown());
        OldAccounts.logIn("13900000041", "secret1");
        assertTrue(new OrderNotificationListOperator(OldAccounts.me().getId(), artistToken).doRequest().getResultArray().isEmpty());
    }

    @Test
    public void aRefusedOrderLetsThePayButtonBeTappedAgain() throws Exception {
        OldAccounts.register("13900000044", "secret1");
        PaymentData payment = new PaymentData();
        payment.setOrderingFromUser(OldAccounts.me());
        payment.setPrice(2000);
        payment.setOrderingPhoto(OldAccounts.uploadPhoto(OldAccounts.register("13900000045", "secret1")));
        OldAccounts.dataManager().getAppData().setPaymentData(payment);

        PayActivity pay = Screens.start(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class));
        pay.findViewById(R.id.button_pay).performClick();
        Screens.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("对方未开启约画", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.findViewById(R.id.button_pay).isEnabled());
    }

    @Test
    public void aWithdrawalToAnAddedAccountLowersTheBalance() throws Exception {
        OldAccounts.register("13900000043", "secret1");
        StandInServer.deposit(OldAccounts.me().getId(), 12345);
        SettingActivity setting = Screens.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        OldAccounts.clickText(setting.getWindow().getDecorView(), "我的余额");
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
        Screens.waitUntil("the saved account", account::isFinishing);

        apply.pause().resume();
        Screens.waitUntil("the account", () -> shows(apply.get(), "painter@example.com"));
        apply.get().findViewById(R.id.subview_applying_withdraw).findViewById(R.id.button_confirm).performClick();
        final Activity applied = apply.get();
        Screens.waitUntil("the application", () -> applied.findViewById(R.id.subview_applied_withdraw).isShown());
        applied.findViewById(R.id.subview_applied_withdraw).findViewById(R.id.button_confirm).performClick();
        assertTrue(applied.isFinishing());

        income.pause().resume();
        Screens.waitUntil("the lower balance", () -> shows(income.get(), "￥0.00"));
    }

    /** Types the text for the row as its editor screen does, and hands the editor's result back. */
    private static void input(Activity screen, String row, String text) {
        OldAccounts.clickText(screen.getWindow().getDecorView(), row);
        Intent started = Screens.nextStarted(row);
        Activity editor = Screens.follow(started);
        ((AutoCompleteTextView) editor.findViewById(R.id.input)).setText(text);
        editor.findViewById(R.id.button_confirm).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static boolean shows(Activity activity, String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
