package com.milera.huawo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiResponse;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import standin.server.StandInServer;

/** Fresh users of the stand-in server, signed in through the program's own calls, and clicks past the click gate. */
public final class Accounts {

    private static int sNext = (int) (System.nanoTime() % 1000000);

    private Accounts() {
    }

    /** A new user (signed up by SMS code), not signed in. */
    public static TokenResponse create() {
        String phone;
        synchronized (Accounts.class) {
            phone = String.format(Locale.US, "15%09d", ++sNext);
        }
        DefaultApiService api = ApiServiceManager.getInstance().getDefaultApiService();
        api.getAuthSmscode(phone).toBlocking().first();
        ApiResponse<TokenResponse> response = api.signInWithSmscode(StandInServer.smsCode(phone), phone, "androidApp").toBlocking().first();
        return response.response;
    }

    /** Signs out whoever is signed in, then signs the account in. */
    public static User signIn(TokenResponse account) {
        SessionManager.getInstance().signOut();
        SessionManager.getInstance().signIn(account.token, account.user);
        return account.user;
    }

    /** A new user, signed in. */
    public static User signInNew() {
        return signIn(create());
    }

    /** The user as the server shows it now. */
    public static User fromServer(int userId) {
        return ApiServiceManager.getInstance().getDefaultApiService()
                .getUserInfo(userId, SessionManager.getInstance().getAuth()).toBlocking().first().response.user;
    }

    /** Clicks past the presenters' click gate, which lets one click through in 500 ms. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
    }

    /** Clicks the view with the text in the dialog last shown (an action sheet's item, a dialog's button). */
    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in the dialog");
        }
        view.performClick();
    }

    /** The first text view under the view that shows the text, or null. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
