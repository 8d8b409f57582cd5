/*
 * Drives PhotoCameraActivity under Robolectric with a camera shadow, JpegCamera, that reports one
 * back and one front camera and answers takePicture with a real JPEG. Robolectric never brings up
 * a preview surface, so showSurface fires the surface callbacks by hand and reports which camera
 * the screen opened. One test switches cameras, shoots, confirms, and checks that the screen
 * returns a saved file with exactly the camera's bytes, passed to the media scanner. The other
 * test puts a plain file where the app's DCIM folder goes, so saving fails and the screen must
 * stay open. shootAndConfirm and savedPath are public static so that other screens' tests can
 * shoot the same way.
 */
package com.milera.huawo.module.photocamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.App;
import com.milera.huawo.Accounts;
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
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCameraActivityTest.JpegCamera.class)
public class PhotoCameraActivityTest {

    /** The host's camera, taking a JPEG picture as a device's does (Robolectric's own hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * JPEG bytes set by install and handed out by takePicture; tests compare the saved file
         * against them, so install must run before any picture is taken.
         */
        static byte[] sPicture;

        @RealObject
        private Camera mReal;

        /** The device's cameras: 0 at the back, 1 in front. */
        public static void install() throws Exception {
            // Clearing first leaves exactly camera ids 0 and 1, whatever earlier tests added.
            ShadowCamera.clearCameraInfo();
            for (int id = 0; id < 2; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // facing 0 and 1 are Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT,
                // so id 0 faces back and id 1 faces front.
                info.facing = id;
                info.orientation = 90;
                ShadowCamera.addCameraInfo(id, info);
            }
            // A blank 40 by 30 image is enough, because the tests compare only the bytes, never
            // the pixels.
            BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            sPicture = out.toByteArray();
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls only the jpeg callback, synchronously and with the shared bytes; the shutter
            // and raw callbacks are ignored.
            jpeg.onPictureTaken(sPicture, mReal);
        }

        /** Opens the preview's camera as the window does when the preview's surface comes up; returns its facing. */
        public static int showSurface(Activity activity) {
            // The preview SurfaceView is taken as the container's first child, which startCamera
            // has waited for.
            SurfaceView preview = (SurfaceView) ((ViewGroup) activity.findViewById(R.id.camera_preview_container)).getChildAt(0);
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
            // Fires created and then a 640 by 480 change on every registered callback, the point
            // at which the screen opens its camera.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(0, 640, 480);
            // The id of the camera opened last, 0 for back or 1 for front.
            return ShadowCamera.getLastOpenedCameraId();
        }
    }

    /** Shoots, and confirms the picture under review. */
    public static void shootAndConfirm(Activity activity) {
        // After the click it waits for both the review panel and its loaded image before
        // confirming, so the confirm tap never comes before the picture exists.
        activity.findViewById(R.id.action_take_picture).performClick();
        Screens.waitUntil("the picture's review", () -> activity.findViewById(R.id.picture_preview_panel).getVisibility() == View.VISIBLE
                && ((ImageView) activity.findViewById(R.id.picture_preview)).getDrawable() != null);
        Screens.click(activity.findViewById(R.id.action_confirm_picture));
    }

    /** The path the screen gives back as it closes. */
    public static String savedPath(Activity activity) {
        // The result is read only after the activity has finished, since it is final only then.
        Screens.waitUntilFinished(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("extra.PHOTO_URL");
    }

    private static PhotoCameraActivity startCamera() throws Exception {
        // The cameras must exist before the screen starts, because the screen looks them up when
        // it builds its preview.
        JpegCamera.install();
        PhotoCameraActivity camera = Screens.start(PhotoCameraActivity.class, PhotoCameraActivity.startIntent(RuntimeEnvironment.getApplication()));
        // Waits until the preview has been added as the container's only child, which showSurface
        // then reads at index 0.
        Screens.waitUntil("the preview", () -> ((ViewGroup) camera.findViewById(R.id.camera_preview_container)).getChildCount() == 1);
        return camera;
    }

    @Test
    public void returnsTheSavedPictureOfTheChosenCamera() throws Exception {
        PhotoCameraActivity camera = startCamera();
        assertEquals(0, JpegCamera.showSurface(camera));
        Screens.click(camera.findViewById(R.id.camera_switch));
        // Runs the main-looper work posted by the switch before the surface is brought up again,
        // so the second showSurface opens camera 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, JpegCamera.showSurface(camera));
        // Lets 600 ms of main-looper time pass, so work the screen delayed after the switch has
        // run before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        shootAndConfirm(camera);
        String path = savedPath(camera);
        // The saved file holds exactly the bytes the camera handed over, and its path was given to
        // the media scanner.
        assertArrayEquals(JpegCamera.sPicture, Files.readAllBytes(new File(path).toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void staysOpenWhenThePictureCannotBeSaved() throws Exception {
        // a file where the app's DCIM folder would go
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                App.getBuildConfigAdapter().getPublicSubDirName());
        dir.getParentFile().mkdirs();
        // createNewFile must succeed, so a plain file now sits where the folder goes and the
        // screen cannot save into it.
        assertTrue(dir.createNewFile());

        PhotoCameraActivity camera = startCamera();
        JpegCamera.showSurface(camera);
        shootAndConfirm(camera);
        // Saving fails with the screen's save-failed toast, and the screen does not finish.
        Screens.waitForToast("照片保存失败");
        assertFalse(camera.isFinishing());
    }
}
