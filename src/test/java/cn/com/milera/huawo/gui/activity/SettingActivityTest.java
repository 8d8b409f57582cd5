package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.RequestFailException;
import cn.com.milera.huawo.model.LoginInfo;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.StandInServer;

/** The older settings screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * A new account, signed in as the app's session before each test.
     */
    private OlderScreens.Account mMe;

    @Before
    public void setUp() throws Exception {
        mMe = OlderScreens.account();
        OlderScreens.signIn(mMe);
    }

    /**
     * Builds an explicit intent from the Robolectric application, so the screen opens under the
     * session set in setUp.
     */
    private static SettingActivity open() {
        return Screens.start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    @Test
    public void aChangedPasswordLogsIn() throws Exception {
        SettingActivity setting = open();
        Screens.clickText(setting.getWindow().getDecorView(), "修改密码");
        PasswordChangeActivity change = (PasswordChangeActivity) Screens.follow(Screens.nextStarted("password screen"));
        ((AutoCompleteTextView) change.findViewById(R.id.old_password)).setText(OlderScreens.PASSWORD);
        ((AutoCompleteTextView) change.findViewById(R.id.input_password)).setText("secret2");
        ((AutoCompleteTextView) change.findViewById(R.id.confirm_password)).setText("secret2");
        change.findViewById(R.id.button_confirm).performClick();
        Screens.waitUntilFinished(change);

        // The new password must log in and return a token.
        assertNotNull(new LoginOperator(new LoginInfo(mMe.cell, "secret2")).doRequest().getToken());
        // The old password must be refused: LoginOperator throws RequestFailException. If the call
        // returns, fail ends the test.
        try {
            new LoginOperator(new LoginInfo(mMe.cell, OlderScreens.PASSWORD)).doRequest();
            fail("the old password still logs in");
        } catch (RequestFailException expected) {
        }
    }

    /** Sends a code to the number and confirms it, as the user does. */
    private static void confirmNumber(ChangePhoneNumberActivity change, String cell) {
        ((AutoCompleteTextView) change.findViewById(R.id.input_cell_number)).setText(cell);
        change.findViewById(R.id.button_send_code).performClick();
        Screens.waitUntil("the code sent", () -> StandInServer.smsCode(cell) != null);
        ((AutoCompleteTextView) change.findViewById(R.id.input_verification)).setText(StandInServer.smsCode(cell));
        change.findViewById(R.id.button_confirm).performClick();
    }

    @Test
    public void aChangedPhoneNumberLogsIn() throws Exception {
        // A second account, so that its number is already taken when the change is tried.
        OlderScreens.Account other = OlderScreens.account();
        SettingActivity setting = open();
        Screens.clickText(setting.getWindow().getDecorView(), "更换手机号");
        ChangePhoneNumberActivity change = (ChangePhoneNumberActivity) Screens.follow(Screens.nextStarted("phone screen"));
        assertEquals(mMe.cell, ((TextView) change.findViewById(R.id.current_phone_number)).getText().toString());

        confirmNumber(change, other.cell);
        // The taken number is refused with a toast, and the screen stays open for the next try.
        Screens.waitForToast("该手机号已被其他帐号使用");
        assertFalse(change.isFinishing());

        String cell = Accounts.newPhone();
        // A fresh number goes through: the screen finishes and the app's current user has the new
        // number. The server then logs that number in with the unchanged password as the same user
        // id.
        confirmNumber(change, cell);
        Screens.waitUntilFinished(change);
        assertEquals(cell, OlderScreens.dataManager().getAppData().getCurrentUser().getCell());
        assertEquals(mMe.id, new LoginOperator(new LoginInfo(cell, OlderScreens.PASSWORD)).doRequest().getUser().getId());
    }

    @Test
    public void feedbackIsStored() {
        SettingActivity setting = open();
        Screens.clickText(setting.getWindow().getDecorView(), "意见反馈");
        FeedBackActivity feedback = (FeedBackActivity) Screens.follow(Screens.nextStarted("feedback screen"));
        ((Spinner) feedback.findViewById(R.id.spinner)).setSelection(2);
        ((AutoCompleteTextView) feedback.findViewById(R.id.feedback_input)).setText("保存时闪退");
        // The spinner's item at position 2 and the typed text are stored as the two fields of one
        // feedback, in that order.
        feedback.findViewById(R.id.button_confirm).performClick();
        Screens.waitUntilFinished(feedback);

        // The feedback is stored under the signed-in account's id, and exactly one entry is
        // expected.
        List<String[]> stored = StandInServer.feedbacks(mMe.id);
        assertEquals(1, stored.size());
        assertArrayEquals(new String[]{"程序错误", "保存时闪退"}, stored.get(0));
    }
}
