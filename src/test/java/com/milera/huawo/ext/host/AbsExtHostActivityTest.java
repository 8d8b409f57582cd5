/*
 * Drives the "more" menu on a drawing's row in the detail screen. Each test creates accounts, a
 * photo and a drawing on the server through Accounts, signs someone in, and picks a menu item
 * through chooseInMenu. It then checks the list, the server, the media store, a toast or the
 * started intent. chooseInMenu fills the three fields that the test bodies and sharePicker read
 * afterwards, so every test calls it first.
 */
package com.milera.huawo.ext.host;

import static com.milera.huawo.Screens.choose;
import static com.milera.huawo.Screens.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.TokenResponse;
import com.milera.huawo.module.drawingdetail.DrawingDetailActivity;
import com.milera.huawo.module.spare.SpareActivity;
import com.milera.huawo.thirdshare.view.ShareContent;
import com.milera.huawo.thirdshare.view.ThirdShareFragment;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.imageio.ImageIO;

import cn.com.milera.huawo.R;
import standin.server.StandInServer;

/** The "more" menu of a drawing row, on the drawing detail screen. */
@RunWith(RobolectricTestRunner.class)
public class AbsExtHostActivityTest {

    /**
     * Set by chooseInMenu; the Weibo half of the share test pauses and resumes it to play the user
     * coming back.
     */
    private ActivityController<DrawingDetailActivity> mController;
    private DrawingDetailActivity mDetail;
    private RecyclerView mList;

    /** Opens the drawing's detail and taps the menu item on its row. */
    private void chooseInMenu(int drawing, String rowText, String item) {
        // setup() takes the activity through create, start and resume, so the list is laid out
        // before the row is looked up.
        mController = Robolectric.buildActivity(DrawingDetailActivity.class, DrawingDetailActivity.startIntent(RuntimeEnvironment.getApplication(), drawing)).setup();
        mDetail = mController.get();
        mList = mDetail.findViewById(R.id.recycler_view);
        // A drawing row shows its author's name, and row finds it by that text before the row's
        // more button is tapped.
        row(mList, rowText).findViewById(R.id.feed_head_more).performClick();
        choose(mDetail, "actionSheet", item);
    }

    @Test
    public void deleteDrawingRemovesTheRowAndTheDrawing() {
        TokenResponse me = Accounts.create();
        int drawing = Accounts.drawing(me, Accounts.photo(me));
        Accounts.signIn(me);
        chooseInMenu(drawing, me.user.username, "删除画像");

        // The row is gone from the adapter at once, while the delete on the server is polled for.
        assertEquals(0, mList.getAdapter().getItemCount());
        Screens.waitUntil("drawing deleted on the server",
                () -> Accounts.api().drawingList(me.user.id, Accounts.auth()).toBlocking().single().response.results.isEmpty());
    }

    @Test
    public void deletePhotoKeepsTheDrawingWithoutItsPhoto() {
        TokenResponse me = Accounts.create();
        int drawing = Accounts.drawing(me, Accounts.photo(me));
        Accounts.signIn(me);
        chooseInMenu(drawing, me.user.username, "删除照片");

        // Deleting only the photo leaves the drawing row in the list; the server then lists no
        // photo for the user, and the drawing's Photo flag reads false.
        assertEquals(1, mList.getAdapter().getItemCount());
        Screens.waitUntil("photo deleted on the server",
                () -> Accounts.api().photoList(me.user.id, Accounts.auth()).toBlocking().single().response.results.isEmpty());
        assertFalse(Accounts.api().drawingDetail(drawing, Accounts.auth()).toBlocking().single().response.drawing.Photo.flag);
    }

    @Test
    public void saveDrawingAndPhotoPutsOneImageInTheMediaStore() throws Exception {
        TokenResponse me = Accounts.create();
        // The photo comes from a second account, so the signed-in user owns only the drawing, and
        // the combined save is still offered.
        int drawing = Accounts.drawing(me, Accounts.photo(Accounts.create()));
        Accounts.signIn(me);
        chooseInMenu(drawing, me.user.username, "保存画像 + 照片");

        Screens.waitForToast("已保存到相册");
        // Exactly one path reaches the media scanner: drawing and photo are written as one image,
        // which is read back from disk with ImageIO and must be 1863 by 1500.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        BufferedImage saved = ImageIO.read(new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next()));
        assertEquals(1863, saved.getWidth());
        assertEquals(1500, saved.getHeight());
    }

    @Test
    public void reportsOfAnotherUsersDrawingAndPhotoAreStored() {
        TokenResponse artist = Accounts.create();
        int photo = Accounts.photo(Accounts.create());
        int drawing = Accounts.drawing(artist, photo);
        // A third, fresh account signs in, so both the drawing and the photo belong to others and
        // both report items are offered.
        Accounts.signInNew();

        chooseInMenu(drawing, artist.user.username, "举报画像");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // Waits for the action sheet to close, then advances the main looper 600 ms so work posted
        // by the closing sheet runs before the menu is opened again.
        Screens.waitUntil("menu closed", () -> mDetail.getSupportFragmentManager().findFragmentByTag("actionSheet") == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(mList, artist.user.username).findViewById(R.id.feed_head_more).performClick();
        choose(mDetail, "actionSheet", "举报照片");
        // StandInServer.reports counts stored reports by kind and id, and each must be exactly
        // one.
        Screens.waitUntil("both reports stored",
                () -> StandInServer.reports("drawing", drawing) == 1 && StandInServer.reports("photo", photo) == 1);
    }

    @Test
    public void tipOpensTheTipScreenForTheDrawing() {
        TokenResponse me = Accounts.create();
        TokenResponse artist = Accounts.create();
        // The artist owns the drawing but the photo belongs to the tipper, who is the one signed
        // in.
        int drawing = Accounts.drawing(artist, Accounts.photo(me));
        Accounts.signIn(me);
        chooseInMenu(drawing, artist.user.username, "打赏");

        Intent tip = Screens.nextStarted("the tip screen");
        assertEquals(SpareActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(drawing, tip.getIntExtra("extra.DRAWING_ID", 0));
    }

    /** Waits for the share picker that the menu's 分享 opens. */
    private ThirdShareFragment sharePicker() {
        // The one-slot array carries the fragment out of the lambda; the picker counts as ready
        // only once its dialog exists and is showing.
        ThirdShareFragment[] picker = new ThirdShareFragment[1];
        Screens.waitUntil("the share picker", () -> {
            picker[0] = (ThirdShareFragment) mDetail.getSupportFragmentManager().findFragmentByTag("ThirdShareView");
            return picker[0] != null && picker[0].getDialog() != null && picker[0].getDialog().isShowing();
        });
        return picker[0];
    }

    @Test
    public void shareToQQAndWeiboSendsTheDrawingsText() throws Exception {
        TokenResponse artist = Accounts.create();
        int drawing = Accounts.drawing(artist, Accounts.photo(artist));
        Accounts.signInNew();
        chooseInMenu(drawing, artist.user.username, "分享");

        ThirdShareFragment picker = sharePicker();
        assertTrue(Screens.texts(picker.getDialog().getWindow().getDecorView()).contains("微信好友"));
        // mShareContent is private, so reflection reads the content that the picker will send.
        Field field = ThirdShareFragment.class.getDeclaredField("mShareContent");
        field.setAccessible(true);
        ShareContent content = (ShareContent) field.get(picker);
        assertTrue(content.getTitle().startsWith(artist.user.username));
        // The web link is the share host's drawing path followed by the drawing id.
        assertEquals("http://m.share.example/drawing/only/" + drawing, content.getWebUrl());
        assertTrue(content.getThumbImage().length > 0);

        // QQ answers at once
        Tencent.setNextShareSent();
        picker.getDialog().findViewById(R.id.third_share_qq).performClick();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Bundle qq = Tencent.lastShare();
        assertEquals(content.getTitle(), qq.getString(QQShare.SHARE_TO_QQ_TITLE));
        assertEquals(content.getWebUrl(), qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        assertEquals(content.getThumbImageHttpUrl(), qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));

        // Weibo answers when the user comes back from it
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(mList, artist.user.username).findViewById(R.id.feed_head_more).performClick();
        choose(mDetail, "actionSheet", "分享");
        WeiboShareSDK.setNextShareSent();
        sharePicker().getDialog().findViewById(R.id.third_share_weibo).performClick();
        // The Weibo result is only read when the detail screen resumes, so pause then resume plays
        // the return from Weibo.
        mController.pause().resume();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        WeiboMultiMessage weibo = WeiboShareSDK.lastShare().multiMessage;
        assertEquals(content.getWeiboDesc(), weibo.textObject.text);
        // Weibo gets the thumbnail bytes themselves, while QQ was given the thumbnail's http URL.
        assertArrayEquals(content.getThumbImage(), weibo.imageObject.imageData);
    }
}
