package com.milera.huawo.module.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.ext.feed.FeedScreens;
import com.milera.huawo.ext.feed.Seeds;
import com.milera.huawo.module.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.com.milera.huawo.R;
import standin.server.StandInServer;

/** The home tab's feeds other than 精选: what the server holds, paging, pull to refresh, the empty text. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    private Seeds.Account mMe;

    @Before
    public void signIn() {
        StandInServer.reset();
        mMe = Seeds.user("me");
        mMe.signIn();
    }

    /** Opens the main screen and taps the home tab's page with this title; returns its list. */
    private static FeedFragment openPage(String title) {
        final MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication()));
        final MainHomeFragment[] home = new MainHomeFragment[1];
        Screens.waitUntil("the home tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = (MainHomeFragment) main.getSupportFragmentManager().findFragmentByTag("main_home");
                return home[0] != null && home[0].getView() != null;
            }
        });
        TabLayout tabs = home[0].getView().findViewById(R.id.tab_layout);
        int index = 0;
        while (!title.equals(String.valueOf(tabs.getTabAt(index).getText()))) {
            index++;
        }
        tabs.getTabAt(index).select();
        final String tag = "android:switcher:" + R.id.view_pager + ":" + index;
        final FeedFragment[] page = new FeedFragment[1];
        Screens.waitUntil("the page " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = home[0].getChildFragmentManager().findFragmentByTag(tag);
                page[0] = f instanceof FeedFragment && f.isResumed() ? (FeedFragment) f : null;
                return page[0] != null && page[0].getRecyclerView().getAdapter() != null;
            }
        });
        return page[0];
    }

    /** The items of a group the page's list shows, once it holds count of them. */
    private static List<Object> items(final FeedFragment page, final int group, final int count) {
        final List<Object> items = new ArrayList<>();
        Screens.waitUntil(count + " items of group " + group, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                items.clear();
                FeedAdapter adapter = (FeedAdapter) page.getRecyclerView().getAdapter();
                for (int i = 0; i < adapter.getGroupItemCount(group); i++) {
                    items.add(adapter.getGroupItem(group, i));
                }
                return items.size() == count;
            }
        });
        return items;
    }

    private static void scrollToEnd(FeedFragment page) {
        RecyclerView list = page.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void rewardOffersListAndPageOn() {
        List<Integer> ids = new ArrayList<>();
        Seeds.Account sitter = Seeds.user("sitter");
        for (int i = 0; i < 21; i++) {
            ids.add(Seeds.offer(sitter, 1000 + i));
        }
        FeedFragment page = openPage("悬赏广场");

        assertEquals(1, items(page, FeedAdapter.GROUP_HEADER_PUBLISH_REWARD_OFFERED, 1).size());
        assertEquals(ids.get(20).intValue(), ((OrdersRewardOffered) items(page, FeedAdapter.GROUP_MASTER_REWARD_OFFERED, 20).get(0)).id);
        scrollToEnd(page);
        assertEquals(ids.get(0).intValue(), ((OrdersRewardOffered) items(page, FeedAdapter.GROUP_MASTER_REWARD_OFFERED, 21).get(20)).id);
    }

    @Test
    public void latestListsPhotosWithoutDrawingsAndPagesOn() {
        Seeds.Account sitter = Seeds.user("sitter");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(Seeds.photo(sitter));
        }
        Seeds.drawing(mMe, Seeds.photo(sitter));
        FeedFragment page = openPage("最新");

        List<Object> first = items(page, FeedAdapter.GROUP_MASTER_DRAWING, 20);
        assertEquals(ids.get(20).intValue(), ((Drawing) first.get(0)).PhotoId);
        FeedScreens.row(page.getRecyclerView(), sitter.name);
        scrollToEnd(page);
        assertEquals(ids.get(0).intValue(), ((Drawing) items(page, FeedAdapter.GROUP_MASTER_DRAWING, 21).get(20)).PhotoId);
    }

    @Test
    public void followListsTheDrawingsOfFollowedUsersUnderRecommendedUsers() {
        Seeds.Account artist = Seeds.user("artist");
        Seeds.Account other = Seeds.user("other");
        int photo = Seeds.photo(other);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(Seeds.drawing(artist, photo));
        }
        Seeds.drawing(other, photo);
        Seeds.follow(mMe, artist.id);
        FeedFragment page = openPage("关注");

        List<Object> users = items(page, FeedAdapter.GROUP_HEADER_USERS, 2);
        assertEquals(artist.id, ((User) users.get(0)).id);
        assertEquals(ids.get(20).intValue(), ((Drawing) items(page, FeedAdapter.GROUP_MASTER_DRAWING, 20).get(0)).id);
        scrollToEnd(page);
        assertEquals(ids.get(0).intValue(), ((Drawing) items(page, FeedAdapter.GROUP_MASTER_DRAWING, 21).get(20)).id);
    }

    @Test
    public void pullToRefreshShowsANewPhoto() {
        Seeds.Account sitter = Seeds.user("sitter");
        Seeds.photo(sitter);
        FeedFragment page = openPage("最新");
        items(page, FeedAdapter.GROUP_MASTER_DRAWING, 1);

        int photo = Seeds.photo(sitter);
        FeedScreens.pull(page.getRefreshLayout());
        assertEquals(photo, ((Drawing) items(page, FeedAdapter.GROUP_MASTER_DRAWING, 2).get(0)).PhotoId);
    }

    @Test
    public void anEmptyFeedShowsItsEmptyText() {
        FeedFragment page = openPage("关注");
        assertTrue(Screens.texts(FeedScreens.row(page.getRecyclerView(), "没有相关内容")).contains("没有相关内容"));
    }

    @Test
    public void photoRowMenuSavesAnotherUsersPhoto() throws Exception {
        Seeds.Account sitter = Seeds.user("sitter");
        Seeds.photo(sitter);
        FeedFragment page = openPage("最新");
        FeedScreens.row(page.getRecyclerView(), sitter.name).findViewById(R.id.feed_head_more).performClick();
        FeedScreens.choose(page.getActivity(), "actionSheet", "保存照片");

        Screens.waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存到相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(60, ImageIO.read(saved).getWidth());
    }

    @Test
    public void deletingMyPhotoRemovesItsRowAndThePhoto() {
        Seeds.photo(mMe);
        FeedFragment page = openPage("最新");
        FeedScreens.row(page.getRecyclerView(), mMe.name).findViewById(R.id.feed_head_more).performClick();
        FeedScreens.choose(page.getActivity(), "actionSheet", "删除照片");

        assertEquals(0, ((FeedAdapter) page.getRecyclerView().getAdapter()).getGroupItemCount(FeedAdapter.GROUP_MASTER_DRAWING));
        Screens.waitUntil("photo deleted on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Seeds.get(mMe, "/index/getPhotosHasNoDrawings").getAsJsonArray("results").size() == 0;
            }
        });
    }
}
