/*
 * Tests user search. A renamed user is found by typing the name, and clicking the row opens that
 * user's profile. An unknown name searched with the keyboard's search action then shows the
 * empty-state text and drops the earlier result.
 */
package com.milera.huawo.module.usersearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.module.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    /**
     * This collects every text in the window, including the search box and the empty-state message
     * that the result list lacks.
     */
    private static List<String> texts(UserSearchActivity search) {
        return Screens.texts(search.getWindow().getDecorView());
    }

    /** What the result list shows; the search box holds the key itself. */
    private static List<String> found(UserSearchActivity search) {
        RecyclerView list = search.findViewById(R.id.recycler_view);
        // Before any search the list may be absent, and an empty list is returned then.
        return list != null ? Screens.texts(list) : new ArrayList<String>();
    }

    @Test
    public void findsAUserByNameAndNothingForAnUnknownName() {
        TokenResponse other = Accounts.create();
        // The id in the name keeps it apart from other test accounts' names, and the unknown name
        // below reuses the id so that it differs only in its prefix.
        other.user.username = "会画猫的" + other.user.id;
        // The rename is sent with update so that searching can find the new name.
        Accounts.update(other);
        Accounts.signInNew();
        UserSearchActivity search = Screens.start(UserSearchActivity.class, UserSearchActivity.startIntent(RuntimeEnvironment.getApplication()));
        EditText input = search.findViewById(R.id.search_input);

        // typing searches once the text rests
        input.setText("会画猫的" + other.user.id);
        Screens.waitUntil("the user found", () -> found(search).contains(other.user.username));
        // This clicks the feed_head view in the row that holds the name, which opens the profile.
        Screens.click(Screens.row(search.findViewById(R.id.recycler_view), other.user.username).findViewById(R.id.feed_head));
        Intent profile = Screens.nextStarted("the profile");
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The id is read with a default of 0, so if the extra were missing the assertion would
        // fail.
        assertEquals(other.user.id, profile.getIntExtra("extra.USER_ID", 0));

        // the keyboard's search action searches at once
        input.setText("没有这个人" + other.user.id);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitUntil("nothing found", () -> texts(search).contains("没有相关内容"));
        // The earlier user must be gone from the list, not left over from the first search.
        assertFalse(found(search).contains(other.user.username));
    }
}
