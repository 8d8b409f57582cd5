/*
 * Handles the crop screen's back and submit clicks. Each click is queued through runAfterInit and
 * dropped when the view is gone or the mEventClick tag cannot be marked. Submit takes the cropped
 * bitmap from the view, saves it through MediaUtil and hands the saved path back so the activity
 * can finish with it.
 */
package com.milera.huawo.module.photocrop;

import android.graphics.Bitmap;

import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.EventTag;
import com.milera.app.BasePresenter;
import com.milera.huawo.util.MediaUtil;

public class PhotoCropPresenter extends BasePresenter<PhotoCropView> {
    private static final String TAG = "PhotoWallPresenter";

    public PhotoCropPresenter(PhotoCropView view) {
        super(view);
    }

    /**
     * Back and submit both mark this same tag, so the two clicks pass through one gate.
     */
    protected final EventTag mEventClick = EventTag.newTag();

    public void onBackClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoCropView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                view.dispatchBack();
            }
        });
    }

    public void onSubmitClick() {
        runAfterInit(true, new Runnable() {
            @Override
            public void run() {
                PhotoCropView view = getView();
                if (view == null) {
                    return;
                }

                if (!getSimpleEventTag().mark(mEventClick)) {
                    return;
                }

                Bitmap croppedImage = view.getCroppedImage();
                // A null saved path leaves the screen open with no result; a null bitmap is only
                // logged.
                if (croppedImage != null) {
                    String newPhoto = saveToLocal(croppedImage);
                    if (newPhoto != null) {
                        view.finishCropped(newPhoto);
                    }
                } else {
                    CommonLog.d(TAG + " cropped image is null");
                    new RuntimeException().printStackTrace();
                }
            }
        });
    }

    private static String saveToLocal(Bitmap bitmap) {
        return MediaUtil.saveImageToMedia(bitmap);
    }

}
