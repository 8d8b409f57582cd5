/*
 * Tests the web screen. It must load the given URL with the given headers and show the given title
 * on screen.
 */
package com.milera.huawo.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePageWithItsHeadersUnderItsTitle() {
        // Robolectric's WebView shadow records the last URL loaded and the headers sent with it,
        // so the single header must arrive unchanged.
        Map<String, String> headers = Collections.singletonMap("Authorization", "bearer t1");
        Activity page = Screens.start(WebActivity.class,
                WebActivity.startIntent(RuntimeEnvironment.getApplication(), "http://m.app.example/uss.html", "余额明细", headers));

        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://m.app.example/uss.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(headers, shadowOf(web).getLastAdditionalHttpHeaders());
        // The title passed to startIntent must appear among the texts on screen.
        assertTrue(Screens.texts(page.findViewById(android.R.id.content)).contains("余额明细"));
    }
}
