package com.milera.huawo.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedPresenterDrawingRecommend;
import com.milera.huawo.module.main.home.MainHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.server.StandInServer;

/** The main screen: its home tab's feed, and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() {
        StandInServer.reset();
        Screens.signIn("13800000002");
    }

    private MainActivity startMain() {
        final MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the home tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isHomeShown();
            }
        });
        return main;
    }

    /** The drawings the home tab's first page (精选) lists, in order. */
    private static List<Drawing> recommended(MainActivity main) {
        List<Drawing> drawings = new ArrayList<>();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("main_home");
        for (Fragment page : ((MainHomeFragment) home).getChildFragmentManager().getFragments()) {
            if (page instanceof FeedFragment && ((FeedFragment) page).getFeedPresenter() instanceof FeedPresenterDrawingRecommend) {
                FeedAdapter adapter = (FeedAdapter) ((FeedFragment) page).getRecyclerView().getAdapter();
                for (int i = 0; adapter != null && i < adapter.getGroupItemCount(FeedAdapter.GROUP_MASTER_DRAWING); i++) {
                    drawings.add((Drawing) adapter.getGroupItem(FeedAdapter.GROUP_MASTER_DRAWING, i));
                }
            }
        }
        return drawings;
    }

    private static RequestBody part(String type, byte[] content) {
        return RequestBody.create(MediaType.parse(type), content);
    }

    @Test
    public void homeListsTheServersDrawingsAndPagesOn() {
        DefaultApiService api = ApiServiceManager.getInstance().getDefaultApiService();
        String auth = SessionManager.getInstance().getAuth();
        byte[] image = {1, 2, 3};
        int photoId = api.uploadPhoto(part("image/jpeg", image), part("text/plain", "0".getBytes()), auth)
                .toBlocking().single().response.photo.id;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(api.uploadDrawing(photoId, part("text/plain", "0".getBytes()), part("text/plain", "0".getBytes()),
                    part("image/jpeg", image), auth).toBlocking().single().response.drawing.id);
        }

        final MainActivity main = startMain();
        Screens.waitUntil("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommended(main).size() == 20;
            }
        });
        assertEquals(ids.get(20).intValue(), recommended(main).get(0).id);

        FeedFragment page = (FeedFragment) ((MainHomeFragment) main.getSupportFragmentManager().findFragmentByTag("main_home"))
                .getChildFragmentManager().getFragments().get(0);
        page.getRecyclerView().scrollToPosition(page.getRecyclerView().getAdapter().getItemCount() - 1);
        Screens.waitUntil("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommended(main).size() == 21;
            }
        });
        assertEquals(ids.get(0).intValue(), recommended(main).get(20).id);
    }

    @Test
    public void bottomBarSwitchesTabs() {
        final MainActivity main = startMain();
        // the bar's clicks are gated for half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.findViewById(R.id.main_bottom_profile).performClick();
        Screens.waitUntil("the profile tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isProfileShown() && !main.isHomeShown();
            }
        });

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.findViewById(R.id.main_bottom_home).performClick();
        Screens.waitUntil("the home tab again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isHomeShown() && !main.isProfileShown();
            }
        });
    }
}
