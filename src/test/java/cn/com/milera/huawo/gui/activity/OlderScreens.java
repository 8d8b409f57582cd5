package cn.com.milera.huawo.gui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.internet.DrawingListOperator;
import cn.com.milera.huawo.internet.DrawingUploadOperator;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.NewUserOperator;
import cn.com.milera.huawo.internet.PhotoUploadOperator;
import cn.com.milera.huawo.internet.SMSOperator;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;

import com.milera.huawo.Screens;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.server.StandInServer;

/** Accounts, drawings and sessions for the older screens' tests, through the older client's own calls. */
final class OlderScreens {

    static final String PASSWORD = "secret1";

    private OlderScreens() {
    }

    static final class Account {
        String cell;
        String name;
        int id;
        String token;
        User user;
    }

    /** A registered account with the password, logged in on the server (not in the app). */
    static Account account(String cell) throws Exception {
        new SMSOperator(cell).doRequest();
        new NewUserOperator(cell, PASSWORD, StandInServer.smsCode(cell)).doRequest();
        UserResponse login = new LoginOperator(new LoginInfo(cell, PASSWORD)).doRequest();
        Account a = new Account();
        a.cell = cell;
        a.user = login.getUser();
        a.name = a.user.getUsername();
        a.id = a.user.getId();
        a.token = login.getToken();
        return a;
    }

    /** Makes the account the app's session, as the log-in does. */
    static void signIn(Account a) {
        DataManager dataManager = (DataManager) RuntimeEnvironment.getApplication();
        dataManager.getAppData().setLoggedIn(a.token, a.user);
        dataManager.setLogin(a.user, a.token);
        dataManager.getAppData().setCurrentUser(a.user);
        dataManager.getAppData().setProfileUser(a.user);
    }

    /** A photo of the account and a drawing of it on that photo. */
    static void publish(Account a) throws Exception {
        File image = File.createTempFile("drawing", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // a red square of 4 by 4 pixels
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg=="));
        }
        new PhotoUploadOperator(image.getPath(), a.token).doRequest();
        int photoId = new DrawingListOperator(DrawingListOperator.getInitialUrlUserPhoto(a.id, 0, 1), a.token)
                .doRequest().getResultArray().get(0).getPhoto().getId();
        new DrawingUploadOperator(photoId, image.getPath(), a.token, null).doRequest();
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + Screens.texts(list));
    }

    /** The shown drawing card by the user, or null. */
    static View card(View root, String user) {
        View card = named(root, user);
        while (card != null && card.findViewById(R.id.button_like) == null) {
            card = (View) card.getParent();
        }
        return card;
    }

    private static View named(View root, String user) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == R.id.drawing_username && user.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View named = named(((ViewGroup) root).getChildAt(i), user);
                if (named != null) {
                    return named;
                }
            }
        }
        return null;
    }

    /** The shown texts of the views with the id under the view. */
    static List<String> shown(View root, int id) {
        List<String> texts = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (root.getId() == id && root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    texts.addAll(shown(((ViewGroup) root).getChildAt(i), id));
                }
            }
        }
        return texts;
    }

    /** Hands the finished activity's result to the one that started it, as the host does. */
    static void deliver(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
