/*
 * Drives PhotoCameraView: it keeps track of which camera is in use, turns button clicks into view
 * calls, and runs the flow from capture to confirm. Each click handler runs through runAfterInit
 * and then passes only when the shared click event tag's mark call returns true, so all four
 * buttons share one gate. A shot is decoded on the thread pool and shown in the preview panel, and
 * each step re-checks a per-shot tag and drops out if a newer shot has replaced it. Confirming
 * saves the bytes to media and finishes the view with the saved path.
 */
package com.milera.huawo.module.photocamera;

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

public class PhotoCameraPresenter extends BasePresenter<PhotoCameraView> {

    private static final String TAG = "TakeselfPresenter";

    /**
     * One tag is shared by every click handler, so a click on one button is gated together with
     * clicks on the others.
     */
    private EventTag mClickEvent = EventTag.newTag();

    private SessionManager mSessionManager;
    private DefaultApiService mDefaultApiService;


    private SubscriptionHolder mDefaultSubscriptionHolder;

    // false: 后置摄像头, true: 前置摄像头
    private boolean mUseFront;

    public PhotoCameraPresenter(PhotoCameraView view) {
        super(view);
    }

    @Override
    protected void onInitBackground() {
        // Fetches the session manager and API service singletons, and creates a fresh subscription
        // holder.
        super.onInitBackground();

        mSessionManager = SessionManager.getInstance();
        mDefaultApiService = ApiServiceManager.getInstance().getDefaultApiService();
        mDefaultSubscriptionHolder = new SubscriptionHolder();
    }

    @Override
    public void onPrepared() {
        // Opens the first preview with mUseFront still at its initial false.
        PhotoCameraView view = getView();
        if (view != null) {
            view.showCameraPreview(mUseFront);
        }
    }

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoCameraView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // Back first closes an open picture preview; it leaves the screen only when no
                    // preview is shown.
                    if (view.isPicturePreviewShown()) {
                        view.hidePicturePreview();
                    } else {
                        view.dispatchBack();
                    }
                }
            }
        });
    }

    public void onTakePictureClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoCameraView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // A new shot is refused while a picture is on preview; the click is logged and
                    // dropped.
                    if (view.isPicturePreviewShown()) {
                        CommonLog.e(TAG + " picture preview is shown, can not take new picture");
                    } else {
                        view.takePicture();
                    }
                }
            }
        });
    }

    // 拍照获取图片的唯一tag
    private Object mPictureTakenTag;

    /**
     * Compares by identity, so it returns true once any later onPictureTaken call has replaced the
     * tag.
     */
    private boolean isPictureTakenChanged(Object tag) {
        return mPictureTakenTag != tag;
    }

    private Object resetPictureTakenTag() {
        mPictureTakenTag = new Object();
        return mPictureTakenTag;
    }

    public void onPictureTaken(final byte[] data) {
        // The tag is reset before the empty check, so even an empty callback cancels a shot that
        // is still decoding. For example, shot A is decoding when shot B arrives and sets a new
        // tag; when A's decode finishes, it finds its tag changed and stops.
        final Object pictureTakenTag = resetPictureTakenTag();
        if (data == null || data.length <= 0) {
            return;
        }

        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final PhotoCameraView view = getView();
                if (view == null || isPictureTakenChanged(pictureTakenTag)) {
                    return;
                }

                // 显示大图预览
                view.showPicturePreview(null, null);

                // The bitmap is decoded off the calling thread. The tag is checked again first, in
                // case a newer shot arrived while this job waited.
                ThreadPool.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPictureTakenChanged(pictureTakenTag)) {
                            return;
                        }

                        // A null result means decoding failed, and it leads to the toast-and-hide
                        // branch below.
                        final Bitmap bitmap = MediaUtil.decodeWith565(data);
                        if (bitmap != null) {
                            runAfterInit(true, new Runnable() {
                                @Override
                                public void run() {
                                    PhotoCameraView view = getView();
                                    // Drops the bitmap if a newer shot has started or the user has
                                    // already closed the empty preview panel.
                                    if (view == null || isPictureTakenChanged(pictureTakenTag) || !view.isPicturePreviewShown()) {
                                        return;
                                    }
                                    view.showPicturePreview(bitmap, data);
                                }
                            });
                        } else {
                            // 图片解码失败, 退出大图预览
                            runAfterInit(true, new Runnable() {
                                @Override
                                public void run() {
                                    PhotoCameraView view = getView();
                                    if (view == null || isPictureTakenChanged(pictureTakenTag) || !view.isPicturePreviewShown()) {
                                        return;
                                    }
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

    public void onConfirmPictureClick(@NonNull final byte[] data) {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                final PhotoCameraView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // Saving happens only after the click gate passes. The bytes come from the
                    // confirm listener, which calls here only with non-null data.
                    String imagePath = MediaUtil.saveJpegImageToMedia(data);
                    // null when the picture could not be saved: the screen stays open
                    if (imagePath == null) {
                        ToastUtil.showMessage("照片保存失败");
                        return;
                    }
                    view.finishWithImagePath(imagePath);
                }
            }
        });
    }

    public void onCameraSwitchClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoCameraView view = getView();
                if (view != null && getSimpleEventTag().mark(mClickEvent)) {
                    // Flips the camera facing and rebuilds the preview; the new value is kept for
                    // later rebuilds.
                    mUseFront = !mUseFront;
                    view.showCameraPreview(mUseFront);
                }
            }
        });
    }

}
