/*
 * Drives the selfie screen. Preparation obtains shared services, and onPrepared starts the camera
 * preview. Each click handler queues its work with runAfterInit and is dropped when the shared
 * mClickEvent tag cannot be marked. A capture shows an empty preview, decodes the bytes on
 * ThreadPool, then, through runAfterInit, shows the bitmap or a retry toast. The per-capture token
 * in mPictureTakenTag makes stale steps stop. Confirming saves the bytes and returns the path
 * through finishWithImagePath.
 */
package com.milera.huawo.module.takeself;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.rx.SubscriptionHolder;
import com.milera.app.BasePresenter;
import com.milera.app.ToastUtil;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.ext.api.ApiServiceManager;
import com.milera.huawo.ext.api.DefaultApiService;
import com.milera.huawo.util.MediaUtil;

/**
 * 拍摄自拍
 */
public class TakeselfPresenter extends BasePresenter<TakeselfView> {

    @SuppressWarnings("unused")
    private static final String TAG = "TakeselfPresenter";

    /**
     * One tag shared by back, shutter and confirm, so a refused mark on it drops any of the three
     * clicks.
     */
    private EventTag mClickEvent = EventTag.newTag();

    public TakeselfPresenter(TakeselfView view) {
        super(view);
    }

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;
    private SubscriptionHolder mDefaultSubscriptionHolder;

    @Override
    protected void onInitBackground() {
        super.onInitBackground();
        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    /**
     * Starts the camera once preparation is done; nothing happens if the view is already gone.
     */
    @Override
    public void onPrepared() {
        final TakeselfView view = getView();
        if (view != null) {
            view.showCameraPreview();
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final TakeselfView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                // Back while a shot is under review returns to the camera; only back without a
                // preview leaves the screen.
                if (view.isPicturePreviewShown()) {
                    view.hidePicturePreview();
                } else {
                    view.dispatchBack();
                }
            }
        });
    }

    public void onTakePictureClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final TakeselfView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                // The shutter is refused while the review panel is visible, so a shot must be
                // confirmed or dismissed first.
                if (view.isPicturePreviewShown()) {
                    CommonLog.e("TakeselfPresenter picture preview is shown, can not take new picture");
                    return;
                }

                view.takePicture();
            }
        });
    }

    /**
     * Identity token for the latest capture; each onPictureTaken replaces it with a new Object,
     * and queued steps compare it by reference.
     */
    private Object mPictureTakenTag;

    private boolean isPictureTakenChanged(Object target) {
        // True when a newer capture has replaced target, meaning the caller's work belongs to an
        // older shot.
        return mPictureTakenTag != target;
    }

    private Object resetPictureTakenTag() {
        Object result = new Object();
        mPictureTakenTag = result;
        return result;
    }

    public void onPictureTaken(final byte[] data) {
        // The token is reset even for empty data, so an empty capture still cancels pending steps
        // from the previous shot.
        final Object pictureTakenTag = resetPictureTakenTag();
        // Null or zero-length data ends here: no preview is shown.
        if (data != null && data.length > 0) {
            runAfterInit(true, new Runnable() {
                @Override
                public void run() {
                    final TakeselfView view = getView();
                    if (view == null) {
                        return;
                    }

                    if (isPictureTakenChanged(pictureTakenTag)) {
                        return;
                    }

                    // Shows the panel empty at once; the panel being visible also blocks the
                    // shutter, and confirm does nothing while data is null.
                    view.showPicturePreview(null, null);

                    ThreadPool.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again before the decode so that an outdated shot is not
                            // decoded.
                            if (isPictureTakenChanged(pictureTakenTag)) {
                                return;
                            }

                            // A null result means the bytes could not be decoded and leads to the
                            // retry branch.
                            final Bitmap bitmap = MediaUtil.decodeWith565(data);
                            if (bitmap != null) {
                                runAfterInit(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        final TakeselfView view = getView();
                                        if (view == null) {
                                            return;
                                        }

                                        if (isPictureTakenChanged(pictureTakenTag)) {
                                            return;
                                        }

                                        // If the user dismissed the panel during decoding, the
                                        // result is discarded.
                                        if (!view.isPicturePreviewShown()) {
                                            return;
                                        }

                                        // Now the confirm button receives the bytes and can save
                                        // them.
                                        view.showPicturePreview(bitmap, data);
                                    }
                                });
                            } else {
                                runAfterInit(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        final TakeselfView view = getView();
                                        if (view == null) {
                                            return;
                                        }

                                        if (isPictureTakenChanged(pictureTakenTag)) {
                                            return;
                                        }

                                        if (!view.isPicturePreviewShown()) {
                                            return;
                                        }

                                        // The decode failed: the user is told to retake, and the
                                        // screen returns to the camera.
                                        ToastUtil.showMessage("照片未识别, 请再拍一次");
                                        view.hidePicturePreview();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The view passes only non-null data here, because its confirm listener checks for null first.
     */
    public void onConfirmPictureClick(@NonNull final byte[] data) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final TakeselfView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mClickEvent)) {
                    return;
                }

                // The original captured bytes are saved, not the decoded bitmap, and the save runs
                // inside this queued task.
                String imagePath = MediaUtil.saveJpegImageToMedia(data);
                // null when the picture could not be saved: the screen stays open
                if (imagePath == null) {
                    ToastUtil.showMessage("照片保存失败");
                    return;
                }
                view.finishWithImagePath(imagePath);
            }
        });
    }

}
