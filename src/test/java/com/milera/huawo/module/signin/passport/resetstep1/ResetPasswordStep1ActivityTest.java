/*
 * Walks the password reset from its first step, which takes a user name and picks the next screen
 * by what the name is. A phone number leads to SMS verification and then a new password; an email
 * address leads to a mail-sent screen. submit() starts step 1 with the name, taps submit, checks
 * which screen was started and follows it, and returns that screen's content so the test can go
 * on.
 */
package com.milera.huawo.module.signin.passport.resetstep1;

import static com.milera.huawo.Accounts.newPhone;
import static com.milera.huawo.Screens.type;
import static com.milera.huawo.module.signin.SignTests.click;
import static com.milera.huawo.module.signin.SignTests.root;
import static com.milera.huawo.module.signin.SignTests.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.module.signin.SignInActivity;
import com.milera.huawo.module.signin.passport.resetstep2.ResetPasswordStep2Activity;
import com.milera.huawo.module.signin.passport.resetstep2withemail.ResetPasswordStep2WithEmailActivity;
import com.milera.huawo.module.signin.passport.resetstep3.ResetPasswordStep3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordStep1ActivityTest {

    @Before
    public void signOut() {
        // Clears any session so that the final sign-in check cannot pass on an earlier one.
        SessionManager.getInstance().signOut();
    }

    private static View submit(String username, Class<?> next) {
        View form = root(Screens.start(ResetPasswordStep1Activity.class,
                ResetPasswordStep1Activity.startIntent(RuntimeEnvironment.getApplication(), username)));
        click(form, R.id.submit);
        Intent intent = Screens.nextStarted(next.getSimpleName());
        // Fails at once when the name leads to the other branch, such as an email reaching the SMS
        // step.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return root(Screens.follow(intent));
    }

    @Test
    public void resetsByPhoneAndSignsInWithTheNewPassword() {
        String phone = newPhone();
        StandInServer.addPassportAccount("reset" + phone, "secret1", phone, null);

        View step2 = submit(phone, ResetPasswordStep2Activity.class);
        click(step2, R.id.send_sms_code);
        Screens.waitUntil("the code", () -> StandInServer.smsCode(phone) != null);
        type(step2, R.id.sms_code, StandInServer.smsCode(phone));
        click(step2, R.id.submit);

        Intent next = Screens.nextStarted("step 3");
        assertEquals(ResetPasswordStep3Activity.class.getName(), next.getComponent().getClassName());
        View step3 = root(Screens.follow(next));
        type(step3, R.id.password, "secret2");
        // The new password is typed twice, into both fields, before submitting.
        type(step3, R.id.password_repeat, "secret2");
        click(step3, R.id.submit);

        // After the new password is saved, the flow hands on to the sign-in screen. Following it
        // is enough for signedIn() to find a session, with nothing typed there.
        next = Screens.nextStarted("sign in");
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        Screens.follow(next);
        assertEquals("reset" + phone, signedIn());
    }

    @Test
    public void anEmailAddressGetsTheMailAndOpensItsMailbox() {
        String email = "reset" + newPhone() + "@mail.example";
        // The email serves as both the user name and the address, and the account has no phone.
        StandInServer.addPassportAccount(email, "secret1", null, email);

        View step2 = submit(email, ResetPasswordStep2WithEmailActivity.class);
        assertTrue(Screens.texts(step2).contains(email));
        click(step2, R.id.submit);
        assertEquals("http://mail.mail.example", Screens.nextStarted("the mailbox").getDataString());
    }
}
