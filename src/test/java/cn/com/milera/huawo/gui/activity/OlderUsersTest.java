/*
 * Tests the screens that show people. Before each test, setUp clears the app data and creates an
 * artist who publishes one drawing, plus a viewer account. Neither account is signed in until a
 * test chooses which one to use. The tests open the artist's profile from a feed card and follow
 * the artist, list the artist's fans from the artist's own tab, and find the artist by search and
 * open the profile.
 */
package cn.com.milera.huawo.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.internet.UserFollowOperator;
import cn.com.milera.huawo.internet.UserListOperator;
import cn.com.milera.huawo.model.User;

import com.milera.huawo.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The older screens of people: a profile and its follow button, the fans list, the search. */
@RunWith(RobolectricTestRunner.class)
public class OlderUsersTest {

    private OlderScreens.Account mArtist;
    private OlderScreens.Account mViewer;

    @Before
    public void setUp() throws Exception {
        OlderScreens.dataManager().clearData();
        mArtist = OlderScreens.account();
        OlderScreens.publish(mArtist);
        mViewer = OlderScreens.account();
    }

    @Test
    public void openingAProfileFromACardThenFollowing() throws Exception {
        OlderScreens.signIn(mViewer);
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        // A one-element array lets the lambda store the card it finds, since a lambda may only
        // capture effectively final locals.
        View[] card = new View[1];
        Screens.waitUntil("the drawing card", () -> (card[0] = OlderScreens.card(main.getWindow().getDecorView(), mArtist.name)) != null);
        card[0].findViewById(R.id.drawing_username).performClick();
        ProfileActivity profile = (ProfileActivity) Screens.follow(Screens.nextStarted("the profile"));
        // The title shows the artist's name as soon as the profile opens. The follow button
        // appears only after a later load, hence the wait.
        assertEquals(mArtist.name, ((TextView) profile.findViewById(R.id.title)).getText().toString());
        Screens.waitUntil("the follow button", () -> profile.findViewById(R.id.button_follow).getVisibility() == View.VISIBLE);

        // The followed button appearing confirms the screen; the server's follower list must then
        // hold exactly the viewer.
        profile.findViewById(R.id.button_follow).performClick();
        Screens.waitUntil("followed", () -> profile.findViewById(R.id.button_followed).getVisibility() == View.VISIBLE);
        List<User> fans = new UserListOperator(UserListOperator.getInitialUrlFollowerUsers(mArtist.id, 0, 10), mViewer.token)
                .doRequest().getResultArray();
        assertEquals(1, fans.size());
        assertEquals(mViewer.id, fans.get(0).getId());
    }

    @Test
    public void theOwnProfileListsTheFans() throws Exception {
        // The follow is made directly with the viewer's token, before the artist signs in.
        new UserFollowOperator(mArtist.id, mViewer.token).doRequest();
        OlderScreens.signIn(mArtist);
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        // as another person's page leaves it
        OlderScreens.dataManager().getAppData().setProfileUser(mViewer.user);
        // The me tab must show the signed-in artist's fans. The count has to end in 1, while the
        // viewer left as profile user has no fans.
        main.findViewById(R.id.main_tab_me).performClick();
        // The fans view may not exist yet right after the tab click, so it is checked for null
        // before its text is read.
        Screens.waitUntil("the fans count", () -> main.findViewById(R.id.textView_fans) != null
                && ((TextView) main.findViewById(R.id.textView_fans)).getText().toString().endsWith(" 1"));

        main.findViewById(R.id.textView_fans).performClick();
        Activity list = Screens.follow(Screens.nextStarted("the fans list"));
        Screens.waitUntil("the fan listed", () -> Screens.texts(list.findViewById(R.id.recyclerView)).contains(mViewer.name));
    }

    @Test
    public void searchingAUserThenOpeningTheProfile() throws Exception {
        OlderScreens.signIn(mViewer);
        MainActivity main = Screens.start(MainActivity.class, new Intent());
        main.findViewById(R.id.main_search).performClick();
        SearchActivity search = (SearchActivity) Screens.follow(Screens.nextStarted("the search"));
        ((TextView) search.findViewById(R.id.search_text_input)).setText(mArtist.name.substring(1));
        search.findViewById(R.id.search).performClick();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        Screens.waitUntil("the user found", () -> Screens.texts(results).contains(mArtist.name));

        // Clicks the username view inside the row whose texts include the artist's name.
        Screens.row(results, mArtist.name).findViewById(R.id.username).performClick();
        ProfileActivity profile = (ProfileActivity) Screens.follow(Screens.nextStarted("the profile"));
        assertEquals(mArtist.name, ((TextView) profile.findViewById(R.id.title)).getText().toString());
        assertTrue(mViewer.id != mArtist.id);
    }
}
