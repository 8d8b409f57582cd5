package cn.com.milera.huawo.gui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.data.DataManager;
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

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;

/** Accounts of the older client, and the rows of its screens. */
final class OldAccounts {

    private OldAccounts() {
    }

    static DataManager dataManager() {
        return (DataManager) RuntimeEnvironment.getApplication();
    }

    /** Registers the cell with the older client's own calls and logs in as it; its token. */
    static String register(String cell, String password) throws Exception {
        new SMSOperator(cell).doRequest();
        new NewUserOperator(cell, password, StandInServer.smsCode(cell)).doRequest();
        return logIn(cell, password);
    }

    /** Logs in as the log-in screen does, keeping the session in the DataManager; the token. */
    static String logIn(String cell, String password) throws Exception {
        UserResponse response = new LoginOperator(new LoginInfo(cell, password)).doRequest();
        dataManager().setLogin(response.getUser(), response.getToken());
        return response.getToken();
    }

    /** Turns on the user's orders at the price (cents). */
    static void takeOrders(String token, int price) throws Exception {
        User user = new User();
        user.setPrice(price);
        user.setOrderSwitch(true);
        new UserInfoUpdater(user, me().getId(), token).doRequest();
    }

    /** Uploads a photo as the signed-in user; that photo. */
    static Photo uploadPhoto(String token) throws Exception {
        new PhotoUploadOperator(image().getPath(), token).doRequest();
        return new UserPhotoListOperator(me().getId(), token).doRequest().getResultArray().get(0);
    }

    static File image() throws Exception {
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        return file;
    }

    static User me() {
        return dataManager().getAppData().getCurrentUser();
    }

    /** Clicks the nearest clickable view around the shown text. */
    static void clickText(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
