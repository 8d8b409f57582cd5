/*
 * Drives a selfie capture flow: a live camera preview, a shot saved to external storage, and a
 * confirm screen that shows the result and can upload it. The camera is opened in onResume after
 * the camera permission is granted and released in onPause. A shot goes from camera.takePicture to
 * jpegCallback, then SaveImageTask, then presenter.confirmPicture, and confirmPicture loads the
 * file through Picasso into pictureShowTarget. That target rewrites the saved file with the
 * scaled, possibly mirrored bitmap. currentPicture carries the file path between these steps, and
 * the confirm button uploads it.
 */
package cn.com.milera.huawo.gui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.widget.CameraPreview;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.SelfieTakePresenter;
import cn.com.milera.huawo.presenter.impl.SelfieTakePresenterImpl;
import cn.com.milera.huawo.tools.HandleErrorAsyncTask;
import cn.com.milera.huawo.tools.MirrorTransformation;
import cn.com.milera.huawo.viewmodel.SelfieTakeView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SelfieTakeActivity extends ActivityBase implements SelfieTakeView {
    /**
     * Created once, in resumePresenter; the click handlers and SaveImageTask call into it.
     */
    SelfieTakePresenter presenter;

    Camera camera;
    /**
     * Set by resumeCamera: true only when camera index 1 was opened. confirmPicture uses it to
     * decide whether to mirror.
     */
    boolean isFrontCamera = true;
    CameraPreview cameraPreview;
    View confirmButton, cancelButton, retakeButton, shutterButton, selfieConfirmView, selfiePreviewView;
    ImageView pictureShow;
    /**
     * Absolute path of the saved shot, or null while previewing. The confirm button and the
     * recompress task both read it.
     */
    String currentPicture;
    /**
     * Kept in a field because Picasso holds its targets only weakly; a local target could be
     * collected before the load finishes.
     */
    Target pictureShowTarget;
    RequestCreator requestCreator;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_selfie_take;
    }

    @Override
    public void initializeView(Bundle savedInstance) {
        hideStatusBar();
        selfieConfirmView = findViewById(R.id.selfie_confirm_layout);
        selfiePreviewView = findViewById(R.id.selfie_preview_layout);
        // The screen starts in preview mode; confirmPicture swaps the two layouts.
        selfieConfirmView.setVisibility(View.INVISIBLE);

        shutterButton = findViewById(R.id.button_shutter);
        confirmButton = findViewById(R.id.button_confirm);
        pictureShow = (ImageView)findViewById(R.id.imageView_preview);
        shutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress shown here is hidden by takePicture when there is no camera, by the
                // storage-permission failure path, or by SaveImageTask.onPostExecute.
                showProgress();
                presenter.takePicture();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.uploadPhoto(currentPicture, null);
            }
        });

        cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisView();
            }
        });
        retakeButton = findViewById(R.id.button_retake);
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears currentPicture and restarts the preview on the still-open camera.
                startPreview();
            }
        });
        // The preview surface is added now; a camera is attached later by resumeCamera or
        // resetCam.
        cameraPreview = new CameraPreview(this);
        cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout preview = (LinearLayout) findViewById(R.id.camera_frame);
        preview.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);

        cameraPreview.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View view)
            {
                // Before the camera opens, or after onPause releases it, a tap does nothing.
                if (camera == null) {
                    return;
                }
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {
                        Log.d("Camera", "Auto focus.");
                    }
                });
            }
        });

        pictureShowTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                pictureShow.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                // Disabled while the file is rewritten in the background, so an upload cannot
                // start on a half-written file.
                confirmButton.setEnabled(false);
                new HandleErrorAsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecuteHandleException() {

                    }

                    @Override
                    protected Void doInBackgroundHandleException(Void... params) {
                        File f = new File(currentPicture);
                        // The temp name is the target path plus ".tmp", for example
                        // ".../huawo/123.jpg.tmp".
                        File tmp = new File(currentPicture + ".tmp");
                        try {
                            tmp.createNewFile();
                            FileOutputStream ostream= new FileOutputStream(tmp);
                            boolean written;
                            try {
                                // Quality 100; compress returns false if the bitmap could not be
                                // encoded.
                                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                                ostream.flush();
                            } finally {
                                ostream.close();
                            }
                            // The old file is removed only once the recompressed JPEG is complete,
                            // so it replaces it entirely and a failed write leaves it in place.
                            if (written) {
                                if (f.exists()) {
                                    f.delete();
                                }
                                tmp.renameTo(f);
                                Log.d("Image", "Saved");
                            } else {
                                tmp.delete();
                            }
                        } catch (Exception e) {
                            // On any exception the temp file is removed and the previously saved
                            // file is left untouched.
                            tmp.delete();
                            e.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecuteHandleException(Void aVoid) {
                        // Re-enabled whatever the outcome of the rewrite.
                        confirmButton.setEnabled(true);
                    }
                }.execute();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
    }

    /**
     * Restarts the preview without reopening the camera. It does nothing once onPause has released
     * the camera.
     */
    private void resetCam()
    {
        if (camera != null) {
            camera.startPreview();
            cameraPreview.setCamera(camera);
        }
    }


    private void resumeCamera() {
        int numCams = Camera.getNumberOfCameras();
        try {
            if (numCams > 0){
                // With two or more cameras, index 1 is opened and treated as front; with exactly
                // one, index 0 is opened and not mirrored. For example, getNumberOfCameras() == 2
                // gives Camera.open(1) and isFrontCamera = true.
                if (1 < numCams) {
                    camera = Camera.open(1);
                    isFrontCamera = true;
                } else {
                    camera = Camera.open(0);
                    isFrontCamera = false;
                }
                // enableShutterSound exists only from API 17.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    camera.enableShutterSound(true);

                camera.startPreview();
                cameraPreview.setCamera(camera);
                Log.d("Camera", "Started Camera");
            }
        }
        catch (RuntimeException ex){
            ex.printStackTrace();
            showToastMessage(getString(R.string.camera_error));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The permission is checked on every resume. If it is refused, camera stays null, so taps
        // are ignored and the shutter only hides the progress.
        requestPermission(Manifest.permission.CAMERA, new OnPermissionRequestedListener() {
            @Override
            public void onSuccess() {
                resumeCamera();
            }

            @Override
            public void onFailed() {
                showToastMessage(getString(R.string.request_permission_camera));
            }
        });
    }

    @Override
    public void onPause() {
        // The preview is stopped and detached before release, and camera is nulled so resumeCamera
        // reopens it and resetCam skips it.
        if (camera != null) {
            camera.stopPreview();
            cameraPreview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        if (presenter == null) {
            presenter = new SelfieTakePresenterImpl((DataManager) getApplicationContext(), this);
        }
    }

    @Override
    public void startPreview() {
        selfiePreviewView.setVisibility(View.VISIBLE);
        selfieConfirmView.setVisibility(View.INVISIBLE);
        currentPicture = null;
        resetCam();
    }

    @Override
    public void confirmPicture(String fileName) {
        selfiePreviewView.setVisibility(View.INVISIBLE);
        selfieConfirmView.setVisibility(View.VISIBLE);
        currentPicture = fileName;

        File f = new File(fileName);
        // centerInside keeps the aspect ratio within the window size. The target then writes this
        // scaled bitmap back over the original file.
        requestCreator = Picasso.with(this).load(f).resize(getWindowWidth(), getWindowHeight()).centerInside();
        if (isFrontCamera) {
            // The mirror is added only for the front camera, so the displayed and rewritten image
            // flips horizontally.
            requestCreator.transform(new MirrorTransformation());
        }
        requestCreator.into(pictureShowTarget);
    }



    Camera.ShutterCallback shutterCallback=new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    Camera.PictureCallback rawCallback=new Camera.PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
        }
    };

    Camera.PictureCallback jpegCallback=new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] data, Camera camera) {
            // data is final so the permission callback can pass it on to SaveImageTask.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new OnPermissionRequestedListener() {
                @Override
                public void onSuccess() {
                    new SaveImageTask().execute(data);
                    Log.d("take selfie", "onPictureTaken - jpeg");
                }

                @Override
                public void onFailed() {
                    showToastMessage("Save failed!");
                    hideProgress();
                    // The preview stops after takePicture, so it must be restarted here for the
                    // user to shoot again.
                    resetCam();
                }
            });

        }
    };

    /**
     * Takes a picture with the open camera; the JPEG data is handled by jpegCallback.
     */
    @Override
    public void takePicture() {
        if (camera != null) {
            try {
                Log.d("TakePicture", "remove background");
                // Replaces the previous shot with a placeholder until the new one is shown.
                pictureShow.setImageResource(R.drawable.photo_placeholder);
                camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            } catch (Exception e) {
                showToastMessage("发生异常，无法拍照");
                e.printStackTrace();
            }
        } else {
            // With no open camera, only the progress shown by the shutter click is undone.
            hideProgress();
        }
    }

    /**
     * The media-scanner broadcast makes the new file show up in the device gallery.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Writes the JPEG data to external storage and keeps a mirrored bitmap for display.
     */
    private class SaveImageTask extends AsyncTask<byte[], Void, Void> {
        /**
         * A horizontally flipped copy of the shot, shown in onPostExecute before the Picasso load
         * replaces it.
         */
        Bitmap bitmap = null;
        String currentFile;

        @Override
        protected Void doInBackground(byte[]... data) {
            // Stays null unless the file is fully written; onPostExecute treats null as failure.
            currentFile = null;
            try {
                Matrix matrix = new Matrix();
                // A scale of -1 on x flips the image horizontally, whichever camera was used.
                matrix.preScale(-1.0f, 1.0f);
                Bitmap b = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
                b.recycle();
                File sdCard = Environment.getExternalStorageDirectory();
                // Files go to "<external storage>/huawo"; mkdirs does nothing if the directory
                // already exists.
                File dir = new File (sdCard.getAbsolutePath() + "/" + "huawo");
                dir.mkdirs();
                // Named by the current time in milliseconds, e.g. "123.jpg".
                String fileName = String.format("%d.jpg", System.currentTimeMillis());


                File outFile = new File(dir, fileName);


                FileOutputStream outStream = new FileOutputStream(outFile);
                try {
                    // The camera's original JPEG bytes are written, not the mirrored bitmap.
                    outStream.write(data[0]);
                    outStream.flush();
                } finally {
                    outStream.close();
                }

                Log.d("Save Image", "onPictureTaken - wrote bytes: " + data[0].length + " to " + outFile.getAbsolutePath());

                refreshGallery(outFile);
                currentFile = outFile.getAbsolutePath();


            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            if (bitmap != null) {
                Log.d("Image", "image take");
                pictureShow.setImageBitmap(bitmap);
            }
            // presenter.confirmPicture runs only after a successful save and only if a presenter
            // exists.
            if (currentFile != null && presenter != null) {
                presenter.confirmPicture(currentFile);
            }
            if (currentFile == null) {
                showToastMessage("Save failed!");
                // On failure the preview is restarted so another shot can be taken.
                resetCam();
            }
            hideProgress();
        }

    }

}
