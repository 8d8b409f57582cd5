package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixtenor.acommon.lang.CommonLog;

import java.io.IOException;

/**
 * Shows the preview of an open camera. The owner opens, starts and releases the camera; this view
 * only hands its surface to the camera given to setCamera, and again whenever the surface changes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera mCamera;
    private boolean mSurfaceReady;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /**
     * null detaches the camera, before the owner releases it.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        if (camera != null && mSurfaceReady) {
            showPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera != null) {
            // The preview has to be stopped while its surface is set again.
            mCamera.stopPreview();
            showPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    private void showPreview() {
        try {
            // A phone's camera sensor lies along the long side, so upright screens turn the
            // picture a quarter.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            mCamera.setDisplayOrientation(portrait ? 90 : 0);
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            CommonLog.e("CameraPreview#showPreview fail to show preview: " + e);
        }
    }
}
