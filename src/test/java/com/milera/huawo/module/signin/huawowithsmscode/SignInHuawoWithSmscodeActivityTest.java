/*
 * Covers the forgotten-password path. The phone typed on the sign-in tab is carried to the code
 * sign-in screen, and a code from StandInServer signs in. A phone with no account comes out with a
 * default user name.
 */
package com.milera.huawo.module.signin.huawowithsmscode;

import static com.milera.huawo.Accounts.newPhone;
import static com.milera.huawo.Screens.type;
import static com.milera.huawo.module.signin.SignTests.click;
import static com.milera.huawo.module.signin.SignTests.root;
import static com.milera.huawo.module.signin.SignTests.signedIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.module.signin.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInHuawoWithSmscodeActivityTest {

    @Before
    public void signOut() {
        SessionManager.getInstance().signOut();
    }

    @Test
    public void forgottenPasswordSignsInWithAnSmsCode() {
        String phone = newPhone();
        View signIn = root(Screens.start(SignInActivity.class, SignInActivity.startIntent(RuntimeEnvironment.getApplication())));
        // forget_password belongs to the tab fragment's views, so it is looked for only after they
        // exist.
        Screens.waitUntil("the tabs", () -> signIn.findViewById(R.id.forget_password) != null);
        type(signIn, R.id.username, phone);
        click(signIn, R.id.forget_password);

        Intent next = Screens.nextStarted("sign in with a code");
        assertEquals(SignInHuawoWithSmscodeActivity.class.getName(), next.getComponent().getClassName());
        View form = root(Screens.follow(next));
        // The number typed on the sign-in tab arrives already filled in.
        assertEquals(phone, ((TextView) form.findViewById(R.id.phone)).getText().toString());
        click(form, R.id.send_sms_code);
        Screens.waitUntil("the code", () -> StandInServer.smsCode(phone) != null);
        type(form, R.id.sms_code, StandInServer.smsCode(phone));
        click(form, R.id.submit);

        // No account was added for this phone, so the name is "画友" plus the number from index 7
        // on; for an 11-digit number, that is its last four digits.
        assertEquals("画友" + phone.substring(7), signedIn());
    }
}
