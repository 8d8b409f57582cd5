/*
 * Robolectric tests for the profile editor. Each test opens one row, goes through the picker
 * screen that row starts, passes the result back, and checks the new value on the editor and on
 * the server. Screens.nextStartedForResult captures the started intent with its request code,
 * Screens.follow starts that intent as a real activity, and Screens.deliver hands the picker's
 * result to the screen that asked for it. Only the city row nests pickers: each level starts the
 * next, and results go back in reverse order. Every test first signs in a new user.
 */
package com.milera.huawo.module.profileeditor;

import static com.milera.huawo.Screens.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.data.OkHttpManager;
import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.entity.User;
import com.milera.huawo.module.citypicker.CityPickerActivity;
import com.milera.huawo.module.simpletextpicker.SimpleTextPickerActivity;
import com.milera.huawo.module.singletextpicker.SingleTextPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorActivityTest {

    private static ProfileEditorActivity open() {
        return Screens.start(ProfileEditorActivity.class, ProfileEditorActivity.startIntent(RuntimeEnvironment.getApplication()));
    }

    /**
     * Reads the current text of a TextView by id, on the editor or on a picker.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesANewNameThatTheServerShows() {
        User me = Accounts.signInNew();
        ProfileEditorActivity editor = open();
        // The editor loads the user after it starts, so the test polls until the current name
        // shows.
        Screens.waitUntil("the name shown", () -> me.username.equals(shown(editor, R.id.item_username_text)));

        click(editor.findViewById(R.id.item_username));
        IntentForResult request = Screens.nextStartedForResult(editor, "the name picker");
        SingleTextPickerActivity picker = (SingleTextPickerActivity) Screens.follow(request.intent);
        assertEquals(me.username, shown(picker, R.id.input_text));
        ((TextView) picker.findViewById(R.id.input_text)).setText("  画画的人" + me.id + " ");
        // toolbar_more confirms the picker; the saved name is expected without the spaces typed
        // around it.
        click(picker.findViewById(R.id.toolbar_more));
        Screens.deliver(picker, editor, request.requestCode);

        String name = "画画的人" + me.id;
        Screens.waitUntil("the new name shown", () -> name.equals(shown(editor, R.id.item_username_text)));
        Screens.waitUntil("the new name on the server", () -> name.equals(Accounts.fromServer(me.id).username));
        // A second editor opened afterwards must load the new name as well, not only the screen
        // that made the change.
        assertEquals(name, shown(open(), R.id.item_username_text));
    }

    /** Taps the row that shows the name in a level of the city picker. */
    @SuppressWarnings("unchecked")
    private static void pick(CityPickerActivity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The adapter is set once the cities load, so the wait has to come before the adapter is
        // read.
        Screens.waitUntil("the cities", () -> list.getAdapter() != null);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound straight from the adapter rather than taken from the
            // laid-out list, so a row outside the visible part can be found too.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            if (name.equals(((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString())) {
                click(row.itemView);
                return;
            }
        }
        // If no row matches, the test fails with the name it looked for.
        throw new AssertionError("no " + name);
    }

    @Test
    public void savesACityPickedFromTheTree() {
        User me = Accounts.signInNew();
        ProfileEditorActivity editor = open();
        click(editor.findViewById(R.id.item_addr));
        IntentForResult countries = Screens.nextStartedForResult(editor, "the country list");
        CityPickerActivity countryPicker = (CityPickerActivity) Screens.follow(countries.intent);
        pick(countryPicker, "中国");
        IntentForResult provinces = Screens.nextStartedForResult(countryPicker, "the province list");
        CityPickerActivity provincePicker = (CityPickerActivity) Screens.follow(provinces.intent);
        pick(provincePicker, "浙江");
        IntentForResult cities = Screens.nextStartedForResult(provincePicker, "the city list");
        CityPickerActivity cityPicker = (CityPickerActivity) Screens.follow(cities.intent);
        // Each pick starts the next level, so three requests are open at the same time.
        pick(cityPicker, "杭州");

        // Results go back innermost first: the city to the province list, then that list's result
        // to the country list, then that one to the editor.
        Screens.deliver(cityPicker, provincePicker, cities.requestCode);
        Screens.deliver(provincePicker, countryPicker, provinces.requestCode);
        Screens.deliver(countryPicker, editor, countries.requestCode);
        Screens.waitUntil("the city shown", () -> "杭州".equals(shown(editor, R.id.item_addr_text)));
        Screens.waitUntil("the city on the server", () -> "杭州".equals(Accounts.fromServer(me.id).location));
    }

    @Test
    public void uploadsAnAvatarThatTheServerShows() throws IOException {
        User me = Accounts.signInNew();
        ProfileEditorActivity editor = open();
        // The avatar row starts the photo picker for a result; the test checks its class by name
        // and then answers in its place.
        click(editor.findViewById(R.id.user_avatar_pan));
        IntentForResult request = Screens.nextStartedForResult(editor, "the photo picker");
        assertEquals("com.milera.huawo.module.photopicker.PhotoPickerActivity", request.intent.getComponent().getClassName());

        // A 90 × 120 plain magenta bitmap, encoded as JPEG at quality 90, gives known bytes to
        // compare with what the server later serves.
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The user id in the file name keeps different users' files apart.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar-" + me.id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg.toByteArray());
        }
        // onActivityResult is called directly, with the editor's own request code and a file URL
        // pointing to the written JPEG.
        shadowOf(editor).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("extra.PHOTO_URL", "file://" + photo.getPath()));

        Screens.waitUntil("the avatar on the server", () -> Accounts.fromServer(me.id).avatar != null);
        String avatar = Accounts.fromServer(me.id).avatar;
        // The session snapshot must take up the same URL that the server stores.
        Screens.waitUntil("the avatar in the session", () -> avatar.equals(SessionManager.getInstance().getUserSnap().avatar));
        // The avatar is downloaded with the app's OkHttp client, and its bytes must equal the
        // written JPEG, so the upload has to send the file unchanged.
        byte[] served = OkHttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(avatar).build()).execute().body().bytes();
        assertArrayEquals(jpeg.toByteArray(), served);
    }

    @Test
    public void savesSexAndSignature() {
        User me = Accounts.signInNew();
        ProfileEditorActivity editor = open();
        // A new user has no sex set, which the row shows as "未设置".
        Screens.waitUntil("no sex set", () -> "未设置".equals(shown(editor, R.id.item_sex_text)));
        click(editor.findViewById(R.id.item_sex));
        // Sex is chosen in a dialog, not on a picker screen, so no result is delivered.
        Screens.clickInDialog("女");
        Screens.waitUntil("the sex shown", () -> "女".equals(shown(editor, R.id.item_sex_text)));

        click(editor.findViewById(R.id.item_signature));
        IntentForResult request = Screens.nextStartedForResult(editor, "the signature picker");
        SimpleTextPickerActivity picker = (SimpleTextPickerActivity) Screens.follow(request.intent);
        ((TextView) picker.findViewById(R.id.edit)).setText("爱画画");
        // Three characters typed leave 17, so the signature limit is 3 + 17 = 20 characters.
        assertEquals("还可以输入 17 字符", shown(picker, R.id.remain_word_tip));
        click(picker.findViewById(R.id.toolbar_more));
        Screens.deliver(picker, editor, request.requestCode);

        Screens.waitUntil("the signature shown", () -> "爱画画".equals(shown(editor, R.id.item_signature_text)));
        Screens.waitUntil("both on the server", () -> {
            User served = Accounts.fromServer(me.id);
            // The server stores the "女" choice as gender 2.
            return served.gender == 2 && "爱画画".equals(served.signature);
        });
    }
}
