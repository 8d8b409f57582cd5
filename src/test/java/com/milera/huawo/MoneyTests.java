package com.milera.huawo;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.UpdateUserInfo;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenter;
import com.milera.huawo.ext.feed.FeedAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** What the order and money tests share: users, photos and drawings on the server, the pay panel, lists. */
public final class MoneyTests {

    private MoneyTests() {
    }

    public static DefaultApiService api() {
        return ApiServiceManager.getInstance().getDefaultApiService();
    }

    public static String auth() {
        return SessionManager.getInstance().getAuth();
    }

    private static final Map<Integer, TokenResponse> sAccounts = new HashMap<>();

    /** A new user, signed in. */
    public static synchronized User newUser() {
        TokenResponse account = Accounts.create();
        sAccounts.put(account.user.id, account);
        return Accounts.signIn(account);
    }

    /** Signs the user made by newUser in again. */
    public static synchronized void signIn(User user) {
        Accounts.signIn(sAccounts.get(user.id));
    }

    /** The signed-in user's available balance in cents, as the server keeps it. */
    public static int balance() {
        return api().getBalance(auth()).toBlocking().single().response.balance.balanceAvailable;
    }

    /** A picture file as the photo picker hands on. */
    public static String photoFile() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(3, 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    public static RequestBody part(String type, String content) {
        return RequestBody.create(MediaType.parse(type), content);
    }

    /** A photo of the signed-in user on the server; openLevel as the screens upload it. */
    public static int uploadPhoto(int openLevel) {
        return api().uploadPhoto(part("image/jpeg", "photo"), part("text/plain", String.valueOf(openLevel)), auth())
                .toBlocking().single().response.photo.id;
    }

    /** The signed-in user's order switch and price (cents), as the profile header sets them. */
    public static void openOrders(User me, int price) {
        UpdateUserInfo info = new UpdateUserInfo();
        info.user = new UpdateUserInfo.CopyUser();
        me.orderSwitch = true;
        me.price = price;
        info.user.apply(me);
        api().updateUserInfo(me.id, info, auth()).toBlocking().single();
    }

    public static void waitForToast(final String text) {
        Screens.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for a pay screen's pay panel, and returns the texts it shows. */
    public static List<String> payPanel(final Activity activity) {
        Screens.waitUntil("the pay panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.zcool_hw_content_overlay).getVisibility() == View.VISIBLE;
            }
        });
        return Screens.texts(activity.findViewById(R.id.zcool_hw_content_overlay));
    }

    /** The rows of group that the shown feeds of presenterClass list, anywhere under the activity. */
    public static List<Object> feedItems(FragmentActivity activity, Class<? extends FeedPresenter> presenterClass, int group) {
        List<Object> items = new ArrayList<>();
        collect(activity.getSupportFragmentManager(), presenterClass, group, items);
        return items;
    }

    private static void collect(FragmentManager fm, Class<? extends FeedPresenter> presenterClass, int group, List<Object> items) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FeedFragment && presenterClass.isInstance(((FeedFragment) f).getFeedPresenter())
                    && ((FeedFragment) f).getRecyclerView().getAdapter() != null) {
                FeedAdapter adapter = (FeedAdapter) ((FeedFragment) f).getRecyclerView().getAdapter();
                for (int i = 0; i < adapter.getGroupItemCount(group); i++) {
                    items.add(adapter.getGroupItem(group, i));
                }
            }
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), presenterClass, group, items);
            }
        }
    }
}
