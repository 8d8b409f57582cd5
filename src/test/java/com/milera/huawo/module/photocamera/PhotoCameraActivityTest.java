package com.milera.huawo.module.photocamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;

import com.milera.huawo.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraActivityTest.JpegCamera.class)
public class PhotoCameraActivityTest {

    /** The host's camera, taking a JPEG picture as a device's does (Robolectric's own hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        static byte[] sPicture;
        static int sOpenedFacing = -1;

        @RealObject
        private Camera mReal;

        /** The device's cameras: 0 at the back, 1 in front. */
        public static void install() throws Exception {
            ShadowCamera.clearCameraInfo();
            for (int id = 0; id < 2; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = id;
                info.orientation = 90;
                ShadowCamera.addCameraInfo(id, info);
            }
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            sPicture = out.toByteArray();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(sPicture, mReal);
        }

        /** Opens the preview's camera as the window does when the preview's surface comes up; returns its facing. */
        public static int showSurface(Activity activity) {
            SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview_container)).getChildAt(0);
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 640, 480);
            return ShadowCamera.getLastOpenedCameraId();
        }
    }

    /** Shoots and confirms; returns the path the screen gives back. */
    public static String shootAndConfirm(final Activity activity) throws Exception {
        activity.findViewById(R.id.action_take_picture).performClick();
        Screens.waitUntil("the picture's review", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.picture_preview_panel).getVisibility() == View.VISIBLE
                        && ((android.widget.ImageView) activity.findViewById(R.id.picture_preview)).getDrawable() != null;
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        activity.findViewById(R.id.action_confirm_picture).performClick();
        Screens.waitUntil("the screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("extra.PHOTO_URL");
    }

    @Test
    public void returnsTheSavedPictureOfTheChosenCamera() throws Exception {
        JpegCamera.install();
        final PhotoCameraActivity camera = Screens.start(PhotoCameraActivity.class, PhotoCameraActivity.startIntent(RuntimeEnvironment.getApplication()));
        Screens.waitUntil("the preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) camera.findViewById(R.id.camera_preview_container)).getChildCount() == 1;
            }
        });
        assertEquals(0, JpegCamera.showSurface(camera));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        camera.findViewById(R.id.camera_switch).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, JpegCamera.showSurface(camera));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));

        String path = shootAndConfirm(camera);
        assertArrayEquals(JpegCamera.sPicture, Files.readAllBytes(new File(path).toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }
}
