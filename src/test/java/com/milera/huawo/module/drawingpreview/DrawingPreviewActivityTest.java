package com.milera.huawo.module.drawingpreview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.ext.api.entity.Drawing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The photo and drawing pages of a drawing. */
@RunWith(RobolectricTestRunner.class)
public class DrawingPreviewActivityTest {

    private static RequestBody part(String type, byte[] content) {
        return RequestBody.create(MediaType.parse(type), content);
    }

    @Test
    public void drawingPagesDownloadSavesTheDrawing() throws Exception {
        Accounts.signInNew();
        DefaultApiService api = ApiServiceManager.getInstance().getDefaultApiService();
        String auth = SessionManager.getInstance().getAuth();
        int photoId = api.uploadPhoto(part("image/jpeg", new byte[]{1}), part("text/plain", "0".getBytes()), auth)
                .toBlocking().single().response.photo.id;
        byte[] image = {7, 8, 9};
        int drawingId = api.uploadDrawing(photoId, part("text/plain", "0".getBytes()), part("text/plain", "0".getBytes()),
                part("image/jpeg", image), auth).toBlocking().single().response.drawing.id;
        Drawing drawing = api.drawingDetail(drawingId, auth).toBlocking().single().response.drawing;

        DrawingPreviewActivity activity = Screens.start(DrawingPreviewActivity.class,
                DrawingPreviewActivity.startIntent(RuntimeEnvironment.getApplication(), drawing, true));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        Accounts.click(pagesView(pager, 1).findViewById(R.id.download));
        Screens.waitUntil("the drawing to be saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存到相册".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        List<File> saved = files(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        assertEquals(1, saved.size());
        assertArrayEquals(image, Files.readAllBytes(saved.get(0).toPath()));
    }

    private static View pagesView(ViewPager pager, int page) {
        DrawingPreviewActivity activity = (DrawingPreviewActivity) pager.getContext();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + page).getView();
    }

    private static List<File> files(File dir) {
        List<File> files = new ArrayList<>();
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
