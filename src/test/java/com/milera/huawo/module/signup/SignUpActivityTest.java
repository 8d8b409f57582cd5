package com.milera.huawo.module.signup;

import static com.milera.huawo.Accounts.newPhone;
import static com.milera.huawo.Screens.type;
import static com.milera.huawo.Screens.waitForToast;
import static com.milera.huawo.module.signin.SignTests.click;
import static com.milera.huawo.module.signin.SignTests.root;
import static com.milera.huawo.module.signin.SignTests.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Before
    public void signOut() {
        SessionManager.getInstance().signOut();
    }

    /** Fills the form with a code sent to the phone, and submits it. */
    private static void signUp(String phone, String username) {
        View form = root(Screens.start(SignUpActivity.class, SignUpActivity.startIntent(RuntimeEnvironment.getApplication())));
        type(form, R.id.phone, phone);
        click(form, R.id.send_sms_code);
        Screens.waitUntil("the code", () -> StandInServer.smsCode(phone) != null);
        type(form, R.id.username, username);
        type(form, R.id.password, "secret1");
        // The code is typed last, after it has arrived, so it matches what StandInServer sent.
        type(form, R.id.sms_code, StandInServer.smsCode(phone));
        ((CheckBox) form.findViewById(R.id.copyright)).setChecked(true);
        click(form, R.id.submit);
    }

    @Test
    public void signsUpAndIsSignedIn() {
        String phone = newPhone();
        signUp(phone, "new" + phone);
        assertEquals("new" + phone, signedIn());
    }

    @Test
    public void showsTheServiceRefusingAPhoneAlreadyRegistered() {
        String phone = newPhone();
        // The phone already belongs to another account, so the service's refusal shows as a toast
        // and no session is made.
        StandInServer.addPassportAccount("old" + phone, "secret1", phone, null);
        signUp(phone, "new" + phone);
        waitForToast("手机号已注册");
        assertFalse(SessionManager.getInstance().isSessionValid());
    }
}
