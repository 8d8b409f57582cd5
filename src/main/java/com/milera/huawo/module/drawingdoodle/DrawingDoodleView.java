/*
 * Declares the calls a doodle-drawing screen offers on top of BaseView. It covers loading a draft
 * with optional doodle data, the brush, and the color picker with its eyedropper and recent
 * colors. It also covers draft timeouts, the save, restore and submit dialogs, and order and photo
 * lookups. Results that cannot be returned at once, such as the draw-content check and the picture
 * and doodle-data exports, come back through the nested listener interfaces. The dispatch methods
 * report events such as undo, back, preview and a found draft, and each returns a boolean.
 */
package com.milera.huawo.module.drawingdoodle;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.milera.app.BaseView;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.brush.Brush;

import java.util.List;

public interface DrawingDoodleView extends BaseView {
    boolean dispatchPictureUploadFinished(@NonNull Drawing drawing);

    /**
     * The draft item is required, but doodleData may be null.
     */
    void setDoodleData(@NonNull DoodleManager.DraftItem draftItem, @Nullable DoodleData doodleData);

    void setBrush(Brush brush);

    /**
     * @return 是否已经打开了滴管
     */
    boolean isStrawSelected();

    void setStrawSelected(boolean selected);

    void showColorPick(boolean show);

    void setRecentColors(List<Integer> colors);

    boolean isColorPickShown();

    interface OnCheckDrawContentListener {
        void onCheckDrawContent(boolean hasContent);
    }

    /**
     * The answer comes through the listener rather than a return value; the refresh flag is passed
     * through to the implementation.
     */
    void checkHasDrawContent(boolean refresh, OnCheckDrawContentListener listener);

    DoodleManager.DraftItem getDraftItem();

    /**
     * 是否超过了草稿的草稿时间
     */
    boolean isDraftTimeout();

    void showSaveDraftLoadingDialog();

    void hideSaveDraftLoadingDialog();

    void showRestoreDraftLoadingDialog(DoodleManager.DraftItem draftItem);

    void hideRestoreDraftLoadingDialog(DoodleManager.DraftItem draftItem);

    void showCountDown(@Nullable String format);

    long getYuehuaExpire();

    boolean showManualStrawIfForegroundNow();

    boolean showManualRecentColorsIfForegroundNow();

    boolean showManualPanColorsIfForegroundNow();

    boolean showManualBackgroundLayerIfForegroundNow();

    int getOrderId();

    int getOrderType();

    int getPhotoId();

    String getPhotoUrl();

    void exitWithDraftTimeout();

    int getRewardOfferedId();

    int getYuehuaOrderId();

    void showExitMessageDialog(String message);

    void showSaveDraftConfirmDialog();

    void showSubmitConfirmDialog();

    interface OnLoadPictureListener {
        /**
         * Delivers both a thumbnail and a full-size bitmap of the current drawing in one callback.
         */
        void onPictureLoad(Bitmap thumb, Bitmap original);
    }

    void exportPicture(OnLoadPictureListener listener);

    interface OnLoadDoodleDataListener {
        void onDoodleDataLoad(DoodleData data);
    }

    void exportDoodleData(OnLoadDoodleDataListener listener);

    void showSubmitLoadingDialog();

    void hideSubmitLoadingDialog();

    void showWaitingDialog(String message);

    void hideWaitingDialog();

    void setBgColor(int color);

    int getDoodleCanvasBackgroundColor();

    void setDoodleBackgroundColor(int color);

    boolean dispatchUndo();

    boolean dispatchPreviewShown(boolean preview);

    void hideColorPick();

    boolean dispatchBack();

    /**
     * 发现的草稿
     */
    boolean dispatchDraftFound(DoodleManager.DraftItem draftItem);
}
