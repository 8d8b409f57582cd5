/*
 * Opens the large image viewer on one url, checks that its drawee controller requests that url
 * with "@2o.png" appended, and taps once to close the viewer.
 */
package com.milera.huawo.module.largeimage;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import cn.com.milera.huawo.R;
import me.relex.photodraweeview.PhotoDraweeView;

@RunWith(RobolectricTestRunner.class)
public class LargeImageActivityTest {

    @Test
    public void loadsTheOriginalImageAndClosesOnATap() {
        String url = "http://pic.images.example/avatars/1/1.jpg";

        LargeImageActivity viewer = Screens.start(LargeImageActivity.class, LargeImageActivity.startIntent(RuntimeEnvironment.getApplication(), url));
        PhotoDraweeView photo = viewer.findViewById(R.id.photo_drawee_view);
        // The controller's string form contains the requested url, which is the given one with the
        // suffix added.
        assertTrue(String.valueOf(photo.getController()).contains(url + "@2o.png"));

        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot, 50 ms apart, make a single tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        Screens.waitUntilFinished(viewer);
    }
}
