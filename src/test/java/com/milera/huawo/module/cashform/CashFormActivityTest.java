/*
 * Tests the withdrawal form. Money is put on the server with StandInServer.deposit and the app's
 * balance cache is reloaded. The cash screens are then started and tapped, and the outcome is
 * checked through toasts and the balance the server reports in cents. A new account is signed in
 * before each test; pick and text wrap the picker round trip and the text reads that the tests
 * repeat.
 */
package com.milera.huawo.module.cashform;

import static com.milera.huawo.Accounts.api;
import static com.milera.huawo.Accounts.auth;
import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.BalanceManager;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.cash.CashActivity;
import com.milera.huawo.module.cashaccountedit.CashAccountEditActivity;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.server.StandInServer;

/** Withdrawal (提现) of the balance to an Alipay account. */
@RunWith(RobolectricTestRunner.class)
public class CashFormActivityTest {

    /**
     * The user signed in by signIn; deposits go to this id.
     */
    private User mMe;

    @Before
    public void signIn() {
        mMe = Accounts.signInNew();
    }

    /** Deposits cents and lets the balance cache take the server's state, as the balance screen's load does. */
    private void deposit(int cents) {
        StandInServer.deposit(mMe.id, cents);
        // Without this reload the cash screens would show the cached balance rather than the
        // deposit.
        BalanceManager.getInstance().loadInfoFromServer(SessionManager.getInstance(), api()).toBlocking().single();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the editor's field until it opens its picker (a tap before the editor has loaded the account only shows
     * a tip), types the text and hands the picker's result back.
     */
    private static void pick(Activity editor, int field, String text) {
        // Each poll taps the field again and checks for an activity started for a result; the
        // assignment inside the return keeps it for after the wait.
        IntentForResult[] started = new IntentForResult[1];
        Screens.waitUntil("the picker", () -> {
            click(editor.findViewById(field));
            return (started[0] = shadowOf(editor).getNextStartedActivityForResult()) != null;
        });
        // The picker is started on the editor's own request intent, and its result goes back to
        // the editor under the same request code.
        SingleTextPickerActivity picker = Screens.start(SingleTextPickerActivity.class, started[0].intent);
        ((TextView) picker.findViewById(R.id.input_text)).setText(text);
        click(picker.findViewById(R.id.toolbar_more));
        Screens.deliver(picker, editor, started[0].requestCode);
    }

    @Test
    public void withdrawalToANewAlipayAccountLowersTheBalance() {
        // 6000 cents shows as 60.00 on the balance screen and becomes the amount prefilled in the
        // form.
        deposit(6000);
        CashActivity cash = Screens.start(CashActivity.class, CashActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the balance", () -> text(cash, R.id.balance_available_text).contains("60.00"));
        click(cash.findViewById(R.id.submit));
        Intent formIntent = Screens.nextStarted("the withdrawal form");
        ActivityController<CashFormActivity> controller = Robolectric.buildActivity(CashFormActivity.class, formIntent).setup();
        CashFormActivity form = controller.get();
        Screens.waitUntil("the amount", () -> "60.00".equals(text(form, R.id.cash_input_text)));
        // With no account saved yet, the account panel is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.account_info_pan).getVisibility());

        click(form.findViewById(R.id.account_edit));
        // The form is paused while the editor runs and resumed after it, and the test then waits
        // for the new account to show on the form.
        controller.pause();
        CashAccountEditActivity editor = (CashAccountEditActivity) Screens.follow(Screens.nextStarted("the account editor"));
        pick(editor, R.id.account_username, "张三");
        pick(editor, R.id.account_id, "zhangsan@example.com");
        click(editor.findViewById(R.id.submit));
        Screens.waitUntilFinished(editor);

        controller.resume();
        Screens.waitUntil("the account", () -> "zhangsan@example.com".equals(text(form, R.id.account_id)));
        ((TextView) form.findViewById(R.id.cash_input_text)).setText("32.01");
        click(form.findViewById(R.id.submit));
        Screens.waitForToast("提现申请提交成功");
        Screens.waitUntilFinished(form);
        assertEquals(2799, Accounts.balance());

        // the editor opens its pickers on the account's current text
        CashAccountEditActivity again = Screens.start(CashAccountEditActivity.class, CashAccountEditActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the saved account", () -> "张三".equals(text(again, R.id.account_username)));
        click(again.findViewById(R.id.account_username));
        assertEquals("张三", Screens.nextStartedForResult(again, "the picker").intent.getStringExtra("extras.PICKER_INPUT_TEXT"));
    }

    @Test
    public void thePrefilledAmountIsWithdrawnWhereTheDecimalMarkIsAComma() {
        Locale locale = Locale.getDefault();
        // The German locale makes the decimal mark a comma, and the prefilled amount must still be
        // withdrawn in full, leaving 0 of the 3000 cents.
        Locale.setDefault(Locale.GERMANY);
        try {
            deposit(3000);
            // The account is saved directly through the API and the cache is reloaded, so the form
            // opens with both the account and the balance ready.
            api().putCashAccount("zhangsan@example.com", "张三", 1, auth()).toBlocking().single();
            BalanceManager.getInstance().loadInfoFromServer(SessionManager.getInstance(), api()).toBlocking().single();
            CashFormActivity form = Screens.start(CashFormActivity.class, CashFormActivity.startIntent(RuntimeEnvironment.getApplication()));
            Screens.waitUntil("the account", () -> "zhangsan@example.com".equals(text(form, R.id.account_id)));
            click(form.findViewById(R.id.submit));
            Screens.waitForToast("提现申请提交成功");
            assertEquals(0, Accounts.balance());
        } finally {
            // The default locale is global to the JVM, so it is restored even when the test fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void anAmountPastTheBalanceIsRefused() {
        deposit(3000);
        api().putCashAccount("zhangsan@example.com", "张三", 1, auth()).toBlocking().single();
        BalanceManager.getInstance().loadInfoFromServer(SessionManager.getInstance(), api()).toBlocking().single();
        CashFormActivity form = Screens.start(CashFormActivity.class, CashFormActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the account", () -> "zhangsan@example.com".equals(text(form, R.id.account_id)));
        TextView input = (TextView) form.findViewById(R.id.cash_input_text);
        // 30.01 is one cent past the 30.00 balance.
        input.setText("30.01");
        click(form.findViewById(R.id.submit));
        Screens.waitForToast("提现金额无效");
        ShadowToast.reset();
        // 19.99 is refused too, although it is under the balance.
        input.setText("19.99");
        click(form.findViewById(R.id.submit));
        Screens.waitForToast("提现金额无效");

        // a withdrawal elsewhere after the form loaded the balance: the server refuses
        api().postWithDraw(2000, "张三", "zhangsan@example.com", auth()).toBlocking().single();
        input.setText("30");
        click(form.findViewById(R.id.submit));
        Screens.waitForToast("余额不足");
        // After that refusal the form stays open and the balance remains 1000.
        assertFalse(form.isFinishing());
        assertEquals(1000, Accounts.balance());
    }
}
