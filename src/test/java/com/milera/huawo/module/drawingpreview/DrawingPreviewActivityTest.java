/*
 * Opens the preview of a new user's drawing, checks that it has two pages and starts on the
 * second, then taps that page's download button. The saved file is found in the public downloads
 * folder and read back with ImageIO to check that its centre pixel is red. Helpers find a pager
 * page's view through the tag FragmentPagerAdapter gives its fragment, and collect every file
 * under a folder recursively.
 */
package com.milera.huawo.module.drawingpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.TokenResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The photo and drawing pages of a drawing. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPreviewActivityTest {

    @Test
    public void drawingPagesDownloadSavesTheDrawing() throws Exception {
        TokenResponse me = Accounts.create();
        Accounts.signIn(me);
        int drawingId = Accounts.drawing(me, Accounts.photo(me));
        Drawing drawing = Accounts.api().drawingDetail(drawingId, Accounts.auth()).toBlocking().single().response.drawing;

        DrawingPreviewActivity activity = Screens.start(DrawingPreviewActivity.class,
                DrawingPreviewActivity.startIntent(RuntimeEnvironment.getApplication(), drawing, true));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1, the drawing, is current on opening, with the photo on page 0.
        assertEquals(1, pager.getCurrentItem());

        Screens.click(pagesView(pager, 1).findViewById(R.id.download));
        Screens.waitForToast("已保存到相册");
        // Searched recursively, so a file in a subfolder of downloads is found too; exactly one
        // file means one save.
        List<File> saved = files(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        assertEquals(1, saved.size());
        // the drawing (red) as the image host serves it
        BufferedImage image = ImageIO.read(saved.get(0));
        Color middle = new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2));
        // Red above 200 with green and blue below 60 counts as red, and the colour's string
        // becomes the failure message.
        assertTrue(middle.toString(), middle.getRed() > 200 && middle.getGreen() < 60 && middle.getBlue() < 60);
    }

    private static View pagesView(ViewPager pager, int page) {
        DrawingPreviewActivity activity = (DrawingPreviewActivity) pager.getContext();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page's fragment is looked up by building that tag.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
    }

    private static List<File> files(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null for a missing or unreadable folder; the loop condition then adds
        // nothing, giving an empty list.
        File[] list = dir.listFiles();
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i].isDirectory()) {
                files.addAll(files(list[i]));
            } else {
                files.add(list[i]);
            }
        }
        return files;
    }
}
