package cn.com.milera.huawo.gui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.internet.DrawingUploadOperator;
import cn.com.milera.huawo.internet.LoginOperator;
import cn.com.milera.huawo.internet.NewUserOperator;
import cn.com.milera.huawo.internet.PhotoUploadOperator;
import cn.com.milera.huawo.internet.SMSOperator;
import cn.com.milera.huawo.internet.UserInfoUpdater;
import cn.com.milera.huawo.internet.UserPhotoListOperator;
import cn.com.milera.huawo.model.LoginInfo;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.model.UserResponse;

import com.milera.huawo.Accounts;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import standin.server.StandInServer;

/** Accounts, photos and drawings for the older screens' tests, through the older client's own calls, and their cards. */
public final class OlderScreens {

    public static final String PASSWORD = "secret1";

    private OlderScreens() {
    }

    public static final class Account {
        public String cell;
        public String name;
        public int id;
        public String token;
        public User user;
    }

    public static DataManager dataManager() {
        return (DataManager) RuntimeEnvironment.getApplication();
    }

    /** A new account registered with the password, logged in on the server (not in the app). */
    public static Account account() throws Exception {
        String cell = Accounts.newPhone();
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
    public static void signIn(Account a) {
        dataManager().setLogin(a.user, a.token);
        dataManager().getAppData().setCurrentUser(a.user);
        dataManager().getAppData().setProfileUser(a.user);
    }

    /** Turns on the account's orders at the price (cents). */
    public static void takeOrders(Account a, int price) throws Exception {
        User user = new User();
        user.setPrice(price);
        user.setOrderSwitch(true);
        new UserInfoUpdater(user, a.id, a.token).doRequest();
    }

    /** A 4 by 4 red PNG. */
    public static File image() throws Exception {
        File image = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGP4z8AARwzEcQCukw/x0F8jngAAAABJRU5ErkJggg=="));
        }
        return image;
    }

    /** A new photo of the account. */
    public static Photo photo(Account a) throws Exception {
        new PhotoUploadOperator(image().getPath(), a.token).doRequest();
        return new UserPhotoListOperator(a.id, a.token).doRequest().getResultArray().get(0);
    }

    /** A drawing of the account on the photo; its id. */
    public static int drawing(Account a, int photoId) throws Exception {
        return new DrawingUploadOperator(photoId, image().getPath(), a.token, null).doRequest().getDrawing().getId();
    }

    /** A photo of the account and a drawing of it on that photo; the drawing's id. */
    public static int publish(Account a) throws Exception {
        return drawing(a, photo(a).getId());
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
}
