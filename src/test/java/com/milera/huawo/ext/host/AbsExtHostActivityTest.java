package com.milera.huawo.ext.host;

import static com.milera.huawo.ext.feed.FeedScreens.choose;
import static com.milera.huawo.ext.feed.FeedScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.feed.Seeds;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.spare.SpareActivity;
import com.milera.huawo.thirdshare.view.ShareContent;
import com.milera.huawo.thirdshare.view.ThirdShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import cn.com.milera.huawo.R;
import standin.server.StandInServer;

/** The "more" menu of a drawing row, on the drawing detail screen. */
@RunWith(RobolectricTestRunner.class)
public class AbsExtHostActivityTest {

    private DrawingDetailActivity mDetail;
    private RecyclerView mList;

    /** Opens the drawing's detail and taps the menu item on its row. */
    private void chooseInMenu(int drawing, String rowText, String item) {
        mDetail = Screens.start(DrawingDetailActivity.class, DrawingDetailActivity.startIntent(RuntimeEnvironment.getApplication(), drawing));
        mList = mDetail.findViewById(R.id.recycler_view);
        row(mList, rowText).findViewById(R.id.feed_head_more).performClick();
        choose(mDetail, "actionSheet", item);
    }

    @Test
    public void deleteDrawingRemovesTheRowAndTheDrawing() {
        Seeds.Account me = Seeds.user("me");
        final int drawing = Seeds.drawing(me, Seeds.photo(me));
        me.signIn();
        chooseInMenu(drawing, me.name, "删除画像");

        assertEquals(0, mList.getAdapter().getItemCount());
        Screens.waitUntil("drawing deleted on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Seeds.status("/drawings/" + drawing) == 404;
            }
        });
    }

    @Test
    public void deletePhotoKeepsTheDrawingWithoutItsPhoto() {
        final Seeds.Account me = Seeds.user("me");
        final int photo = Seeds.photo(me);
        int drawing = Seeds.drawing(me, photo);
        me.signIn();
        chooseInMenu(drawing, me.name, "删除照片");

        assertEquals(1, mList.getAdapter().getItemCount());
        Screens.waitUntil("photo deleted on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Seeds.get(me, "/users/" + me.id + "/photos").getAsJsonArray("results").size() == 0;
            }
        });
        JsonObject left = Seeds.get(me, "/drawings/" + drawing).getAsJsonObject("drawing");
        assertFalse(left.getAsJsonObject("Photo").get("flag").getAsBoolean());
    }

    @Test
    public void saveDrawingAndPhotoPutsOneImageInTheMediaStore() throws Exception {
        Seeds.Account me = Seeds.user("me");
        int drawing = Seeds.drawing(me, Seeds.photo(Seeds.user("sitter")));
        me.signIn();
        chooseInMenu(drawing, me.name, "保存画像 + 照片");

        Screens.waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存到相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        BufferedImage saved = ImageIO.read(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        assertEquals(1863, saved.getWidth());
        assertEquals(1500, saved.getHeight());
    }

    @Test
    public void reportsOfAnotherUsersDrawingAndPhotoAreStored() {
        Seeds.Account artist = Seeds.user("artist");
        final int photo = Seeds.photo(Seeds.user("sitter"));
        final int drawing = Seeds.drawing(artist, photo);
        Seeds.user("viewer").signIn();

        chooseInMenu(drawing, artist.name, "举报画像");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Screens.waitUntil("menu closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mDetail.getSupportFragmentManager().findFragmentByTag("actionSheet") == null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(mList, artist.name).findViewById(R.id.feed_head_more).performClick();
        choose(mDetail, "actionSheet", "举报照片");
        Screens.waitUntil("both reports stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.reports("drawing", drawing) == 1 && StandInServer.reports("photo", photo) == 1;
            }
        });
    }

    @Test
    public void tipOpensTheTipScreenForTheDrawing() {
        Seeds.Account me = Seeds.user("me");
        Seeds.Account artist = Seeds.user("artist");
        int drawing = Seeds.drawing(artist, Seeds.photo(me));
        me.signIn();
        chooseInMenu(drawing, artist.name, "打赏");

        Intent tip = Screens.nextStarted("the tip screen");
        assertEquals(SpareActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(drawing, tip.getIntExtra("extra.DRAWING_ID", 0));
    }

    @Test
    public void shareOpensThePickerWithTheDrawingsText() throws Exception {
        Seeds.Account artist = Seeds.user("artist");
        int drawing = Seeds.drawing(artist, Seeds.photo(artist));
        Seeds.user("viewer").signIn();
        chooseInMenu(drawing, artist.name, "分享");

        final ThirdShareFragment[] picker = new ThirdShareFragment[1];
        Screens.waitUntil("the share picker", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                picker[0] = (ThirdShareFragment) mDetail.getSupportFragmentManager().findFragmentByTag("ThirdShareView");
                return picker[0] != null && picker[0].getDialog() != null && picker[0].getDialog().isShowing();
            }
        });
        assertTrue(Screens.texts(picker[0].getDialog().getWindow().getDecorView()).contains("微信好友"));
        Field field = ThirdShareFragment.class.getDeclaredField("mShareContent");
        field.setAccessible(true);
        ShareContent content = (ShareContent) field.get(picker[0]);
        assertTrue(content.getTitle().startsWith(artist.name));
        assertEquals("http://m.share.example/drawing/only/" + drawing, content.getWebUrl());
        assertTrue(content.getThumbImage().length > 0);
    }
}
