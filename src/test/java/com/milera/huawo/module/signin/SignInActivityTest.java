/*
 * Drives both tabs of the sign-in screen, phone-and-password and account login, plus the QQ path,
 * against accounts added to StandInServer. Each test starts signed out and uses openTab() to start
 * the activity and wait for the wanted fragment's view. It then types, taps through
 * SignTests.click, and reads the outcome with signedIn(), which expects the hand-off to the sign
 * choice screen and returns the session's user name. Screens.follow starts each next activity from
 * its intent, so flows that span several screens (phone binding, register-with-third,
 * sign-in-and-bind) run inside one test. qqToRegisterWithThird() holds the first half shared by
 * the two QQ tests.
 */
package com.milera.huawo.module.signin;

import static com.milera.huawo.Accounts.newPhone;
import static com.milera.huawo.Screens.type;
import static com.milera.huawo.Screens.waitForToast;
import static com.milera.huawo.module.signin.SignTests.click;
import static com.milera.huawo.module.signin.SignTests.root;
import static com.milera.huawo.module.signin.SignTests.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.module.signin.huawo.SignInHuawoFragment;
import com.milera.huawo.module.signin.passport.SignInPassportFragment;
import com.milera.huawo.module.signin.passport.continuetohuawo.fixphone.HuawoPassportFixPhoneActivity;
import com.milera.huawo.module.signin.passport.registerwiththird.PassportRegisterWithThirdActivity;
import com.milera.huawo.module.signin.passport.signinandbind.PassportSignInAndBindActivity;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    @Before
    public void signOut() {
        // Clears any session so that each test starts signed out, whatever the test before it
        // left.
        SessionManager.getInstance().signOut();
    }

    private static View tab(SignInActivity activity, final Class<? extends Fragment> type) {
        // A one-slot array lets the lambda hand the found view out, since a captured local cannot
        // be reassigned.
        View[] view = new View[1];
        Screens.waitUntil(type.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, and if several match, the last one
                // in the manager's list wins. The wait goes on until some match has a view, so the
                // result is never null.
                if (type.isInstance(f) && f.getView() != null) {
                    view[0] = f.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    private static View openTab(Class<? extends Fragment> type) {
        return tab(Screens.start(SignInActivity.class, SignInActivity.startIntent(RuntimeEnvironment.getApplication())), type);
    }

    @Test
    public void signsInWithPhoneAndPasswordAndOpensMain() {
        String phone = newPhone();
        // The account's name is "phone" plus the number, so the assertion below shows which
        // account the phone matched; the account has no email.
        StandInServer.addPassportAccount("phone" + phone, "secret1", phone, null);

        View tab = openTab(SignInHuawoFragment.class);
        type(tab, R.id.username, phone);
        type(tab, R.id.password, "secret1");
        click(tab, R.id.sign_in);

        assertEquals("phone" + phone, signedIn());
        // With a valid session, the sign choice screen forwards straight to the main screen.
        Screens.start(SignActivity.class, SignActivity.startIntent(RuntimeEnvironment.getApplication()));
        assertEquals(MainActivity.class.getName(), Screens.nextStarted("main").getComponent().getClassName());
    }

    @Test
    public void refusesAnEmptyPasswordAndShowsAWrongOne() {
        String phone = newPhone();
        StandInServer.addPassportAccount("wrong" + phone, "secret1", phone, null);
        View tab = openTab(SignInHuawoFragment.class);

        type(tab, R.id.username, phone);
        click(tab, R.id.sign_in);
        waitForToast("密码为空");

        type(tab, R.id.password, "secret2");
        click(tab, R.id.sign_in);
        waitForToast("手机号或密码错误");
        // A wrong password leaves the button enabled, no session and no started screen.
        assertTrue(tab.findViewById(R.id.sign_in).isEnabled());
        assertFalse(SessionManager.getInstance().isSessionValid());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void signsInWithAPassportAccount() {
        String phone = newPhone();
        StandInServer.addPassportAccount("pass" + phone, "secret1", phone, null);

        View tab = openTab(SignInPassportFragment.class);
        type(tab, R.id.username, "pass" + phone);
        type(tab, R.id.password, "secret1");
        click(tab, R.id.sign_in);

        assertEquals("pass" + phone, signedIn());
    }

    @Test
    public void aPassportAccountWithoutPhoneBindsOneFirst() {
        String phone = newPhone();
        // This account has an email but no phone, so signing in by email leads to the fix-phone
        // screen before any session exists.
        StandInServer.addPassportAccount("site" + phone, "secret1", null, phone + "@mail.example");

        View tab = openTab(SignInPassportFragment.class);
        type(tab, R.id.username, phone + "@mail.example");
        type(tab, R.id.password, "secret1");
        click(tab, R.id.sign_in);

        Intent next = Screens.nextStarted("fix phone");
        assertEquals(HuawoPassportFixPhoneActivity.class.getName(), next.getComponent().getClassName());
        View fix = root(Screens.follow(next));
        type(fix, R.id.phone, phone);
        click(fix, R.id.send_sms_code);
        // smsCode returns null until a code has been sent to that phone, so the wait covers the
        // request's round trip.
        Screens.waitUntil("the code", () -> StandInServer.smsCode(phone) != null);
        type(fix, R.id.sms_code, StandInServer.smsCode(phone));
        click(fix, R.id.submit);

        assertEquals("site" + phone, signedIn());
    }

    /** Signs in with QQ as openId, a QQ user the account service does not know yet, up to register-with-third. */
    private static View qqToRegisterWithThird(String openId) {
        // The next QQ login reports this openId together with the given token and expiry values.
        Tencent.setNextLogin(openId, "token", "7776000");
        click(openTab(SignInPassportFragment.class), R.id.qq_login);

        Intent next = Screens.nextStarted("register with third");
        assertEquals(PassportRegisterWithThirdActivity.class.getName(), next.getComponent().getClassName());
        View form = root(Screens.follow(next));
        // The form offers signing in to an existing account, and bind_other must be visible for
        // the bind path that the other QQ test takes.
        assertTrue(Screens.texts(form).contains("登录站酷"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.bind_other).getVisibility());
        return form;
    }

    @Test
    public void qqSignInRegistersWithThird() {
        String phone = newPhone();
        View form = qqToRegisterWithThird("qq" + phone);
        type(form, R.id.phone, phone);
        click(form, R.id.send_sms_code);
        Screens.waitUntil("the code", () -> StandInServer.smsCode(phone) != null);
        type(form, R.id.username, "qq" + phone);
        type(form, R.id.password, "secret1");
        type(form, R.id.sms_code, StandInServer.smsCode(phone));
        click(form, R.id.submit);

        assertEquals("qq" + phone, signedIn());
    }

    @Test
    public void qqSignInBindsAnAccountThenSignsInDirectly() {
        String phone = newPhone();
        StandInServer.addPassportAccount("bind" + phone, "secret1", phone, null);
        // bind_zcool_id leads to signing in to an existing account so it can be bound to the QQ
        // login, instead of registering a new one.
        click(qqToRegisterWithThird("qq" + phone), R.id.bind_zcool_id);

        Intent next = Screens.nextStarted("sign in and bind");
        assertEquals(PassportSignInAndBindActivity.class.getName(), next.getComponent().getClassName());
        View bind = root(Screens.follow(next));
        type(bind, R.id.username, "bind" + phone);
        type(bind, R.id.password, "secret2");
        click(bind, R.id.sign_in);
        // A wrong password shows the error toast and keeps the form, so the right password can be
        // tried on the same screen.
        waitForToast("用户名或密码错误");
        type(bind, R.id.password, "secret1");
        click(bind, R.id.sign_in);
        assertEquals("bind" + phone, signedIn());

        // After binding, a second QQ login with the same openId skips every form and signs
        // straight into the bound account.
        SessionManager.getInstance().signOut();
        Tencent.setNextLogin("qq" + phone, "token", "7776000");
        click(openTab(SignInPassportFragment.class), R.id.qq_login);
        assertEquals("bind" + phone, signedIn());
    }
}
