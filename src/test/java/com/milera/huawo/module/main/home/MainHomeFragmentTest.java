/*
 * Checks the home tab's feed pages against the server through the feed adapter's groups. openPage
 * starts the main screen, waits for the home fragment, selects a tab by its title, and then waits
 * for that page's FeedFragment to be resumed with an adapter. items polls one group until it holds
 * enough entries, and assertPages uses it to check newest-first order and that scrolling to the
 * end loads a second page. Each test makes its own users and content, since most feeds also show
 * what other tests left on the server.
 */
package com.milera.huawo.module.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.ext.feed.FeedAdapter;
import com.milera.huawo.ext.feed.FeedFragment;
import com.milera.huawo.module.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cn.com.milera.huawo.R;

/**
 * The home tab's feeds: what the server holds, newest first, paging, pull to refresh, a photo row's menu. The feeds
 * other than 关注 list what every user put on the server, so each test looks only for what its own users made.
 */
@RunWith(RobolectricTestRunner.class)
public class MainHomeFragmentTest {

    private TokenResponse mMe;

    @Before
    public void signIn() {
        mMe = Accounts.create();
        Accounts.signIn(mMe);
    }

    /** Opens the main screen and taps the home tab's page with this title; returns its list. */
    private static FeedFragment openPage(String title) {
        MainActivity main = Screens.start(MainActivity.class, MainActivity.startIntent(RuntimeEnvironment.getApplication()));
        MainHomeFragment[] home = new MainHomeFragment[1];
        Screens.waitUntil("the home tab", () -> {
            // One-element arrays let the polling lambdas hand the found fragment out.
            home[0] = (MainHomeFragment) main.getSupportFragmentManager().findFragmentByTag("main_home");
            return home[0] != null && home[0].getView() != null;
        });
        TabLayout tabs = home[0].getView().findViewById(R.id.tab_layout);
        int index = 0;
        // Walks the tabs until the title matches. An unknown title makes getTabAt return null,
        // which ends in a NullPointerException.
        while (!title.equals(String.valueOf(tabs.getTabAt(index).getText()))) {
            index++;
        }
        tabs.getTabAt(index).select();
        // Pager pages carry FragmentPagerAdapter's tag, so the index picks the fragment of the tab
        // just selected.
        String tag = "android:switcher:" + R.id.view_pager + ":" + index;
        FeedFragment[] page = new FeedFragment[1];
        Screens.waitUntil("the page " + title, () -> {
            Fragment f = home[0].getChildFragmentManager().findFragmentByTag(tag);
            // Only a resumed FeedFragment counts, so a page that has been created but not yet
            // shown is waited out.
            page[0] = f instanceof FeedFragment && f.isResumed() ? (FeedFragment) f : null;
            return page[0] != null && page[0].getRecyclerView().getAdapter() != null;
        });
        return page[0];
    }

    /** The items of a group that the page's list shows, once it holds at least count of them. */
    private static List<Object> items(FeedFragment page, int group, int count) {
        List<Object> items = new ArrayList<>();
        Screens.waitUntil(count + " items of group " + group, () -> {
            // Cleared on each poll, so a retry does not add the same items twice.
            items.clear();
            FeedAdapter adapter = (FeedAdapter) page.getRecyclerView().getAdapter();
            for (int i = 0; i < adapter.getGroupItemCount(group); i++) {
                items.add(adapter.getGroupItem(group, i));
            }
            // A count of 0 passes at once, returning whatever the group holds at that moment.
            return items.size() >= count;
        });
        return items;
    }

    /** The id of a drawing row's drawing, or of a photo row's photo. */
    private static int id(Object item, boolean photo) {
        // Reward offers give their own id whatever the flag says. Drawings give the photo id when
        // photo is true, and the drawing id otherwise.
        return item instanceof OrdersRewardOffered ? ((OrdersRewardOffered) item).id : photo ? ((Drawing) item).PhotoId : ((Drawing) item).id;
    }

    /** The photo of the page's first row, or 0. */
    private static int firstPhoto(FeedFragment page) {
        FeedAdapter adapter = (FeedAdapter) page.getRecyclerView().getAdapter();
        // 0 stands for an empty list; callers compare against real ids, so their waits keep
        // polling.
        return adapter.getGroupItemCount(FeedAdapter.GROUP_MASTER_DRAWING) == 0 ? 0
                : ((Drawing) adapter.getGroupItem(FeedAdapter.GROUP_MASTER_DRAWING, 0)).PhotoId;
    }

    /**
     * The page lists the ids, made oldest first, newest first: 20 of them, then on scrolling to its end the next
     * page, which begins with the oldest.
     */
    private static void assertPages(FeedFragment page, int group, List<Integer> ids, boolean photos) {
        // With 21 ids made oldest first, newest first puts ids.get(20) at the head of the first 20
        // items.
        assertEquals(ids.get(20).intValue(), id(items(page, group, 20).get(0), photos));
        RecyclerView list = page.getRecyclerView();
        // Scrolling to the last position loads the next page. Its single item, at index 20, is the
        // oldest, ids.get(0).
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(ids.get(0).intValue(), id(items(page, group, 21).get(20), photos));
    }

    @Test
    public void recommendedListsTheServersDrawingsAndPagesOn() {
        int photo = Accounts.photo(mMe);
        List<Integer> ids = new ArrayList<>();
        // 21 is one more than a page, so exactly one item spills onto the second page.
        for (int i = 0; i < 21; i++) {
            ids.add(Accounts.drawing(mMe, photo));
        }
        assertPages(openPage("精选"), FeedAdapter.GROUP_MASTER_DRAWING, ids, false);
    }

    @Test
    public void rewardOffersListAndPageOn() {
        TokenResponse sitter = Accounts.create();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(Accounts.offer(sitter, 1000 + i));
        }
        FeedFragment page = openPage("悬赏广场");

        // The publish header group holds one entry above the offers.
        assertEquals(1, items(page, FeedAdapter.GROUP_HEADER_PUBLISH_REWARD_OFFERED, 1).size());
        assertPages(page, FeedAdapter.GROUP_MASTER_REWARD_OFFERED, ids, false);
    }

    @Test
    public void latestListsPhotosWithoutDrawingsAndPagesOn() {
        TokenResponse sitter = Accounts.create();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(Accounts.photo(sitter));
        }
        // A photo with a drawing, made after the 21, stays out of the latest list, which shows
        // photos without drawings, so ids.get(20) still leads.
        Accounts.drawing(mMe, Accounts.photo(sitter));
        FeedFragment page = openPage("最新");

        // Waits until a row of the sitter appears before paging is checked.
        Screens.row(page.getRecyclerView(), sitter.user.username);
        assertPages(page, FeedAdapter.GROUP_MASTER_DRAWING, ids, true);
    }

    @Test
    public void followListsTheDrawingsOfFollowedUsersUnderRecommendedUsers() {
        TokenResponse artist = Accounts.create();
        TokenResponse other = Accounts.create();
        int photo = Accounts.photo(other);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(Accounts.drawing(artist, photo));
        }
        // The other user draws too, but is not followed by the signed-in user, so this drawing
        // stays out of the feed.
        Accounts.drawing(other, photo);
        Accounts.follow(mMe, artist.user.id);
        // the most followed user is recommended first
        Accounts.follow(other, artist.user.id);
        FeedFragment page = openPage("关注");

        // The first recommended user is the artist.
        assertEquals(artist.user.id, ((User) items(page, FeedAdapter.GROUP_HEADER_USERS, 1).get(0)).id);
        assertPages(page, FeedAdapter.GROUP_MASTER_DRAWING, ids, false);
    }

    @Test
    public void pullToRefreshShowsANewPhoto() {
        TokenResponse sitter = Accounts.create();
        int first = Accounts.photo(sitter);
        FeedFragment page = openPage("最新");
        // Waiting for the first photo makes sure the first load has finished before the new photo
        // is made, so only the refresh can show it.
        Screens.waitUntil("the photo", () -> firstPhoto(page) == first);

        int photo = Accounts.photo(sitter);
        Screens.pull(page.getRefreshLayout());
        Screens.waitUntil("the new photo", () -> firstPhoto(page) == photo);
    }

    @Test
    public void photoRowMenuSavesAnotherUsersPhoto() throws Exception {
        TokenResponse sitter = Accounts.create();
        Accounts.photo(sitter);
        FeedFragment page = openPage("最新");
        Screens.row(page.getRecyclerView(), sitter.user.username).findViewById(R.id.feed_head_more).performClick();
        Screens.choose(page.getActivity(), "actionSheet", "保存照片");

        Screens.waitForToast("已保存到相册");
        // The path is the first one the media scanner was given for the saved image.
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The saved image's width must be 60.
        assertEquals(60, ImageIO.read(saved).getWidth());
    }

    @Test
    public void deletingMyPhotoRemovesItsRowAndThePhoto() {
        int photo = Accounts.photo(mMe);
        FeedFragment page = openPage("最新");
        Screens.row(page.getRecyclerView(), mMe.user.username).findViewById(R.id.feed_head_more).performClick();
        Screens.choose(page.getActivity(), "actionSheet", "删除照片");

        // A count of 0 reads the group as it stands right after the delete.
        for (Object item : items(page, FeedAdapter.GROUP_MASTER_DRAWING, 0)) {
            assertNotEquals(photo, id(item, true));
        }
        // The server's deletion is polled, since it may complete after the row is gone.
        Screens.waitUntil("photo deleted on the server",
                () -> Accounts.api().photoList(mMe.user.id, Accounts.auth()).toBlocking().single().response.results.isEmpty());
    }
}
