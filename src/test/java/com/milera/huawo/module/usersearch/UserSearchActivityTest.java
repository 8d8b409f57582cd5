package com.milera.huawo.module.usersearch;

import static org.junit.Assert.assertFalse;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserSearchActivityTest {

    private static List<String> texts(UserSearchActivity search) {
        return Screens.texts(search.getWindow().getDecorView());
    }

    @Test
    public void findsAUserByNameAndNothingForAnUnknownName() {
        TokenResponse other = Accounts.create();
        other.user.username = "会画猫的" + other.user.id;
        Accounts.update(other);
        Accounts.signInNew();
        UserSearchActivity search = Screens.start(UserSearchActivity.class, UserSearchActivity.startIntent(RuntimeEnvironment.getApplication()));
        EditText input = search.findViewById(R.id.search_input);

        // typing searches once the text rests
        input.setText("会画猫的" + other.user.id);
        Screens.waitUntil("the user found", () -> texts(search).contains(other.user.username));

        // the keyboard's search action searches at once
        input.setText("没有这个人" + other.user.id);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.waitUntil("nothing found", () -> texts(search).contains("没有相关内容"));
        assertFalse(texts(search).contains(other.user.username));
    }
}
