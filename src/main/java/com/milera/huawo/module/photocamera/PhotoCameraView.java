package com.milera.huawo.module.photocamera;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.milera.app.BaseView;

public interface PhotoCameraView extends BaseView {
    /**
     * @return 是否处理了页面回退
     */
    boolean dispatchBack();

    /**
     * 显示相机预览面板
     *
     * @param useFront true 表示使用前置相机，false 表示使用后置相机
     */
    void showCameraPreview(boolean useFront);

    /**
     * True while the picture review panel is showing.
     */
    boolean isPicturePreviewShown();

    void takePicture();

    /**
     * 显示大图预览面板
     *
     * @param data null 表示还没有数据准备好，非 null 表示已经有了相关资源
     */
    void showPicturePreview(@Nullable Bitmap bitmap, @Nullable byte[] data);

    /**
     * 隐藏大图预览面板
     */
    void hidePicturePreview();

    /**
     * Ends the screen with a successful result carrying imagePath.
     */
    void finishWithImagePath(String imagePath);

}
