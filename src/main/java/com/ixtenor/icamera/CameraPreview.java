/*
 * A SurfaceView that drives the camera through its own surface callbacks. surfaceCreated finds and
 * opens the camera facing the way Params asks and binds it to the holder. surfaceChanged stops
 * preview, sets orientation, sizes and focus, and restarts preview. surfaceDestroyed and close
 * both release the camera. mPreviewing lets only one capture run at a time, and close sets mClosed
 * and detaches the callback so a later surface does not reopen the camera.
 */
package com.ixtenor.icamera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.ixtenor.acommon.lang.CommonLog;

import java.io.Closeable;
import java.util.List;

/**
 * Live preview of the front or back camera (android.hardware.Camera). The camera is opened while
 * the surface exists and released when it goes or on close.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Closeable {

    private static final String TAG = "CameraPreview";

    /**
     * Width / height of the aspect ids Params.setAspect takes: 1 is 1:1, 2 is 4:3, 3 is 16:9.
     */
    private static final float[] ASPECT_RATIOS = {0f, 1f, 4f / 3f, 16f / 9f};

    /**
     * The preview reads these fields on each surface event, so a change made after construction
     * takes effect on the next surfaceCreated or surfaceChanged.
     */
    public static class Params {
        private boolean mUseFront;
        /**
         * Null means no size is chosen, which leaves the camera's own preview and picture sizes.
         */
        private int[] mAspect;

        public void setUseFront(boolean useFront) {
            mUseFront = useFront;
        }

        /**
         * Aspect ids (see ASPECT_RATIOS) in order of preference for the preview and picture sizes.
         */
        public void setAspect(int[] aspect) {
            mAspect = aspect;
        }
    }

    private final Params mParams;
    private Camera mCamera;
    /**
     * Stays -1 until a camera with the wanted facing is found; surfaceChanged reads it only while
     * mCamera is set.
     */
    private int mCameraId = -1;
    /**
     * True only between a started preview and a takePicture or release; takePicture does nothing
     * while it is false.
     */
    private boolean mPreviewing;
    private boolean mClosed;

    public CameraPreview(Context context, Params params) {
        super(context);
        mParams = params;
        getHolder().addCallback(this);
    }

    public void takePicture(final Camera.PictureCallback callback) {
        if (mCamera == null || !mPreviewing) {
            return;
        }
        // Cleared before the capture, so a second call during it returns at once.
        mPreviewing = false;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                callback.onPictureTaken(data, camera);
                // The camera may have been released while the picture was taken, so preview
                // restarts only if a camera is still held. The caller's callback always runs
                // first.
                if (mCamera != null) {
                    mCamera.startPreview();
                    mPreviewing = true;
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mClosed) {
            return;
        }
        mCameraId = findCameraId(mParams.mUseFront);
        if (mCameraId < 0) {
            CommonLog.e(TAG + " no camera, front " + mParams.mUseFront);
            return;
        }
        try {
            // If setPreviewDisplay fails, the opened camera is released at once, so mCamera is
            // null and the next surfaceChanged does nothing.
            mCamera = Camera.open(mCameraId);
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            CommonLog.e(TAG + " fail to open camera " + e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null) {
            return;
        }
        try {
            // Preview is stopped before the parameters change, including on the first call.
            mCamera.stopPreview();
            mPreviewing = false;

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);
            int degrees = getDisplayDegrees();
            int displayOrientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // The front camera image is mirrored, so its rotation runs the other way. Front
                // with sensor 270 and display 90: (360 - 0) % 360 = 0. Back with sensor 90 and
                // display 0: 90.
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            mCamera.setDisplayOrientation(displayOrientation);

            Camera.Parameters parameters = mCamera.getParameters();
            // the JPEG carries this as its EXIF orientation
            parameters.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (info.orientation + degrees) % 360
                    : (info.orientation - degrees + 360) % 360);
            // Preview and picture sizes are chosen separately, each the largest of the first
            // preferred aspect that has a match, so their resolutions may differ.
            Camera.Size previewSize = findLargestSize(parameters.getSupportedPreviewSizes());
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size pictureSize = findLargestSize(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the camera lists it; otherwise the
            // camera's current focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);

            mCamera.startPreview();
            mPreviewing = true;
        } catch (Exception e) {
            // Errors are only logged. If one comes after preview was stopped, takePicture stays
            // refused until a later surfaceChanged succeeds.
            CommonLog.e(TAG + " fail to start preview " + e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void close() {
        // mClosed stops a surfaceCreated that still arrives from opening a camera, and removing
        // the callback stops later surface events.
        mClosed = true;
        getHolder().removeCallback(this);
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The camera is stopped and released only when one is held, but mPreviewing is reset
            // in every case.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewing = false;
    }

    private static int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera of the wanted facing in index order, or -1 when the device has
        // none.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps the display rotation constant to degrees for the orientation formulas; any other value
     * counts as 0.
     */
    private int getDisplayDegrees() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The largest size of the first preferred aspect that has any; null if none has.
     */
    private Camera.Size findLargestSize(List<Camera.Size> sizes) {
        if (sizes == null || mParams.mAspect == null) {
            return null;
        }
        for (int aspect : mParams.mAspect) {
            // Id 0 and ids outside the table are skipped, so {0, 2} behaves like {2}.
            if (aspect <= 0 || aspect >= ASPECT_RATIOS.length) {
                continue;
            }
            Camera.Size largest = null;
            for (Camera.Size size : sizes) {
                // The long side is divided by the short side, so 1920x1080 and 1080x1920 both give
                // about 1.78 and match 16:9. 640x480 gives 1.333, within 0.02 of 4:3.
                float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
                if (Math.abs(ratio - ASPECT_RATIOS[aspect]) < 0.02f
                        && (largest == null || size.width * size.height > largest.width * largest.height)) {
                    largest = size;
                }
            }
            // A later aspect is tried only when no size matched this one: with {3, 2} on a camera
            // without 16:9 sizes, the largest 4:3 size is used.
            if (largest != null) {
                return largest;
            }
        }
        return null;
    }

}
