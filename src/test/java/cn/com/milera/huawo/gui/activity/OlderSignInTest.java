package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.UserRetrieveOperator;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.util.CityLists;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.server.StandInServer;

/** The older tree's launch, sign-in and registration screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OlderSignInTest {

    /**
     * The application object, as returned by OlderScreens.dataManager; it holds the session that
     * the assertions read.
     */
    private DataManager mDataManager;

    @Before
    public void setUp() {
        mDataManager = OlderScreens.dataManager();
        mDataManager.clearData();
    }

    @Test
    public void withoutASessionTheStartGoesThroughLogInToTheDrawings() throws Exception {
        OlderScreens.Account artist = OlderScreens.account();
        // The artist's drawing gives the feed something to show. The second account is the one
        // that logs in through the screens.
        OlderScreens.publish(artist);
        OlderScreens.Account me = OlderScreens.account();

        // With no session, the start page's first started intent must be the sign-in page.
        StartingPageActivity start = Screens.start(StartingPageActivity.class, new Intent());
        Intent toSignIn = Screens.nextStarted("the sign-in page");
        assertEquals(SignInActivity.class.getName(), toSignIn.getComponent().getClassName());
        SignInActivity signIn = (SignInActivity) Screens.follow(toSignIn);
        signIn.findViewById(R.id.login_button).performClick();
        LoginActivity login = (LoginActivity) Screens.follow(Screens.nextStarted("the log-in page"));
        ((TextView) login.findViewById(R.id.input_cell_number)).setText(me.cell);
        ((TextView) login.findViewById(R.id.input_password)).setText(OlderScreens.PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        // The log-in page finishing marks the point at which it has set its result to pass up.
        Screens.waitUntilFinished(login);

        // each page hands its OK up, and the start page goes on to the main screen
        Screens.deliver(login, signIn);
        // Delivering the log-in result finishes the sign-in page. Its own result must then reach
        // the start page before MainActivity is started.
        assertTrue(signIn.isFinishing());
        Screens.deliver(signIn, start);
        Intent toMain = Screens.nextStarted("the main screen");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        Activity main = Screens.follow(toMain);
        // This session comes from the log-in on screen, not from OlderScreens.signIn.
        assertTrue(mDataManager.getAppData().isLoggedIn());
        // Polls the visible username views in the feed until the artist's name is among them.
        Screens.waitUntil("the drawings from the server",
                () -> OlderScreens.shown(main.getWindow().getDecorView(), R.id.drawing_username).contains(artist.name));
    }

    @Test
    public void registeringWithAnSmsCodeThenFillingTheUserInfo() throws Exception {
        // A number that has not been registered yet, so the registration is accepted.
        String cell = Accounts.newPhone();
        SignInActivity signIn = Screens.start(SignInActivity.class, new Intent());
        signIn.findViewById(R.id.register_button).performClick();
        RegisterPage1Activity sms = (RegisterPage1Activity) Screens.follow(Screens.nextStarted("the SMS page"));
        ((TextView) sms.findViewById(R.id.input_cell_number)).setText(cell);
        sms.findViewById(R.id.button_send_code).performClick();
        Screens.waitUntil("the code sent", () -> StandInServer.smsCode(cell) != null);
        // once the wait is over, another code can be asked for
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two minutes of main-looper time pass without any real waiting. Only the state at the end
        // is asserted, not the length of the countdown.
        assertTrue(sms.findViewById(R.id.button_send_code).isEnabled());
        ((TextView) sms.findViewById(R.id.input_verification)).setText(StandInServer.smsCode(cell));
        sms.findViewById(R.id.button_confirm).performClick();
        RegisterInputPasswordActivity password = (RegisterInputPasswordActivity) Screens.follow(
                Screens.nextStarted("the password page"));
        ((TextView) password.findViewById(R.id.input_password)).setText("secret2");
        ((TextView) password.findViewById(R.id.confirm_password)).setText("secret2");
        password.findViewById(R.id.button_confirm).performClick();
        UserInfoInputActivity info = (UserInfoInputActivity) Screens.follow(Screens.nextStarted("the user info page"));
        // By the time the info page opens, the app already holds the new user's id and token. They
        // are read here so the server can be checked directly.
        int id = mDataManager.getAppData().getCurrentUser().getId();
        String token = mDataManager.getAppData().getToken();

        info.findViewById(R.id.input_username).performClick();
        UserNameInputActivity name = (UserNameInputActivity) Screens.follow(Screens.nextStarted("the name page"));
        ((TextView) name.findViewById(R.id.username_input)).setText("小画家");
        name.findViewById(R.id.button_confirm).performClick();
        // The name page's result is delivered by hand. The info page must then show the name, and
        // the server must have stored it.
        Screens.deliver(name, info);
        TextView shownName = (TextView) info.findViewById(R.id.input_username).findViewById(R.id.content);
        Screens.waitUntil("the name shown", () -> "小画家".equals(shownName.getText().toString()));
        assertEquals("小画家", new UserRetrieveOperator(id, token).doRequest().getUsername());

        // country, province, city: the city comes back up through every level
        info.findViewById(R.id.input_location).performClick();
        // Each level of the location pick is its own AddressPickActivity, started by the level
        // before it.
        AddressPickActivity countries = (AddressPickActivity) Screens.follow(Screens.nextStarted("the countries"));
        Screens.row((RecyclerView) countries.findViewById(R.id.recyclerView), "中国").performClick();
        AddressPickActivity provinces = (AddressPickActivity) Screens.follow(Screens.nextStarted("the provinces"));
        Screens.row((RecyclerView) provinces.findViewById(R.id.recyclerView), "湖北").performClick();
        AddressPickActivity cities = (AddressPickActivity) Screens.follow(Screens.nextStarted("the cities"));
        // The city clicked is the first one CityLists gives for the province, so the test follows
        // the app's own list.
        String city = CityLists.CITY_LIST_MAP.get("湖北").get(0);
        Screens.row((RecyclerView) cities.findViewById(R.id.recyclerView), city).performClick();
        // Results pass back from city to province to country to info. Only the last delivery
        // passes UserInfoInputActivity.REQUEST_SET_LOCATION as the request code, so the info page
        // treats it as the location result.
        Screens.deliver(cities, provinces);
        Screens.deliver(provinces, countries);
        Screens.deliver(countries, info, UserInfoInputActivity.REQUEST_SET_LOCATION);
        TextView shownLocation = (TextView) info.findViewById(R.id.input_location).findViewById(R.id.content);
        Screens.waitUntil("the location shown", () -> city.equals(shownLocation.getText().toString()));
        assertEquals(city, new UserRetrieveOperator(id, token).doRequest().getLocation());

        // back from the info page ends the registration signed in
        info.onBackPressed();
        // Leaving the info page sends its result down through the password and SMS pages to the
        // sign-in page, which finishes. The session set during registration is still in place.
        Screens.deliver(info, password);
        Screens.deliver(password, sms);
        Screens.deliver(sms, signIn);
        assertTrue(signIn.isFinishing());
        assertTrue(mDataManager.getAppData().isLoggedIn());
    }

    @Test
    public void resettingAPasswordSignsInWithTheNewOne() throws Exception {
        OlderScreens.Account account = OlderScreens.account();
        LoginActivity login = Screens.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.button_forget_password).performClick();
        ForgetPasswordStep1Activity sms = (ForgetPasswordStep1Activity) Screens.follow(Screens.nextStarted("the SMS page"));
        ((TextView) sms.findViewById(R.id.input_cell_number)).setText(account.cell);
        sms.findViewById(R.id.button_send_code).performClick();
        Screens.waitUntil("the code sent", () -> StandInServer.smsCode(account.cell) != null);
        ((TextView) sms.findViewById(R.id.input_verification)).setText(StandInServer.smsCode(account.cell));
        sms.findViewById(R.id.button_confirm).performClick();
        ResetPasswordActivity reset = (ResetPasswordActivity) Screens.follow(Screens.nextStarted("the new password page"));

        // two different passwords are refused on the page
        ((TextView) reset.findViewById(R.id.input_password)).setText("newsecret");
        ((TextView) reset.findViewById(R.id.confirm_password)).setText("newsecreT");
        reset.findViewById(R.id.button_confirm).performClick();
        // The mismatch is caught on the page itself, so the toast can be read at once without
        // waiting for a request.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ((TextView) reset.findViewById(R.id.confirm_password)).setText("newsecret");
        reset.findViewById(R.id.button_confirm).performClick();
        // With matching passwords, the reset page finishes after its request. Its result then
        // passes through the SMS page to the log-in page.
        Screens.waitUntilFinished(reset);
        Screens.deliver(reset, sms);
        Screens.deliver(sms, login);
        assertTrue(login.isFinishing());
        // The reset leaves the account signed in in the app, and the server accepts the new
        // password for the same user.
        assertEquals(account.id, mDataManager.getAppData().getCurrentUser().getId());
        assertEquals(account.id, new LoginOperator(new LoginInfo(account.cell, "newsecret")).doRequest().getUser().getId());
    }
}
