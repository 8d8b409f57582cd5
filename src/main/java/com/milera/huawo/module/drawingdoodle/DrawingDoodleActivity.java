/*
 * Runs the drawing screen, where a user paints over a photo, optionally for an appointment order
 * or an accepted reward. The static startIntent builders pack the photo and order into extras,
 * which onCreate reads into fields before wiring toolbar, action bar, preview and color-picker
 * input to a DrawingDoodlePresenter. The activity then implements DrawingDoodleView, so the
 * presenter drives it back through dialogs, brush and color changes, draft restore, and data or
 * bitmap export. Once a draft is loaded, mDraftItem is the source for the photo id, order type and
 * order id. The nested ManualDoodleFragment classes are one-at-a-time guide overlays that share a
 * single fragment tag.
 */
package com.milera.huawo.module.drawingdoodle;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.app.CommonFragment;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.acommon.util.ViewUtil;
import com.milera.app.BaseActivity;
import com.milera.huawo.data.DoodleManager;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.ext.api.entity.OrderNotice;
import com.milera.huawo.ext.api.entity.OrdersRewardOffered;
import com.milera.huawo.ext.api.entity.Photo;
import com.milera.huawo.ext.doodle.DoodleData;
import com.milera.huawo.ext.doodle.DoodleView;
import com.milera.huawo.ext.doodle.brush.Brush;
import com.milera.huawo.ext.doodle.brush.EraserBrush;
import com.milera.huawo.module.drawingdoodle.appendcomment.AppendCommentActivity;
import com.milera.huawo.module.drawingdoodle.colorpick.ColorPicker;
import com.milera.huawo.module.rewardofferedacceptconfirm.RewardOfferedAcceptConfirmActivity;

import java.util.List;

/**
 * 作图
 */

public class DrawingDoodleActivity extends BaseActivity implements DrawingDoodleView {

    private static final String TAG = "DrawingDoodleActivity";

    private DrawingDoodlePresenter mDefaultPresenter;

    /**
     * Builds the drawing intent for an appointment order, passing its id and an absolute expiry
     * time alongside the photo, so onCreate can read them back.
     */
    public static Intent startIntent(Context context, OrderNotice item) {
        Intent intent = new Intent(context, DrawingDoodleActivity.class);
        intent.putExtra("extras.YUEHUA_ORDER_ID", item.orderId);
        intent.putExtra("extras.YUEHUA_EXPIRE", getExpireTime(item));
        intent.putExtra("extra.PHOTO_ID", item.getPhotoId());
        intent.putExtra("extra.PHOTO_URL", item.getPhotoUrl());
        return intent;
    }

    /**
     * Returns an absolute expiry in epoch milliseconds, or 0 when the notice has no time. An
     * expire value larger than ten years in milliseconds (315,360,000,000) is taken as an absolute
     * timestamp. A smaller one is an offset added to the notice time: with time 1,000,000 and
     * expire 3,600,000 (one hour), the result is 4,600,000.
     */
    private static long getExpireTime(OrderNotice item) {
        if (item.time == null) {
            return 0;
        }

        // The product 10 * 365 * 24 * 60 * 60 fits in an int, and the trailing 1000L makes the
        // final step a long multiply, so the ten-year bound does not overflow.
        if (item.expire.getTime() > 10 * 365 * 24 * 60 * 60 * 1000L) {
            // 设置为绝对时间
            return item.expire.getTime();
        } else {
            return item.time.getTime() + item.expire.getTime();
        }
    }

    /**
     * Builds an intent for a reward order; the returned intent is either the drawing screen itself
     * or the accept-confirm screen, depending on whether the reward was already accepted.
     */
    public static Intent startIntent(Context context, OrdersRewardOffered item) {
        Intent intent = new Intent(context, DrawingDoodleActivity.class);
        intent.putExtra("extras.REWARD_OFFERED_ID", item.id);
        intent.putExtra("extra.PHOTO_ID", item.PhotoId);
        intent.putExtra("extra.PHOTO_URL", item.getPhotoUrl());
        // If the reward has not been accepted yet, the drawing intent is wrapped in a one-shot
        // PendingIntent and handed to the accept-confirm screen. The caller then starts the
        // confirmation first, and drawing opens only when that screen sends the PendingIntent.
        // Extras do not tell PendingIntents apart, so one left unsent by an earlier confirmation
        // takes this reward's extras.
        if (item.getAcceptMineIng() == null) {
            // 还没有接单, 需要先接单成功以后才可以作图
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            intent = RewardOfferedAcceptConfirmActivity.startIntent(context, item, pendingIntent);
        }
        // The returned intent has no appointment extras, so mYuehuaOrderId reads as 0 and
        // mYuehuaExpire as -1 in onCreate.
        return intent;
    }

    /**
     * Convenience overload that draws on a plain photo, with no order or reward attached.
     */
    public static Intent startIntent(Context context, Photo photo) {
        return startIntent(context, photo.id, photo.getUrl());
    }

    /**
     * Plain-photo launch: only the photo extras are set, so both order id fields read as 0 in
     * onCreate.
     */
    public static Intent startIntent(Context context, int photoId, String photoUrl) {
        Intent intent = new Intent(context, DrawingDoodleActivity.class);
        intent.putExtra("extra.PHOTO_ID", photoId);
        intent.putExtra("extra.PHOTO_URL", photoUrl);
        return intent;
    }

    // 原始图的 id
    private int mPhotoId;

    /**
     * URL of the photo passed in the launch intent; getPhotoUrl returns it even after a draft with
     * a different URL is loaded.
     */
    private String mPhotoUrl;

    // 约画订单 id
    private int mYuehuaOrderId;
    /**
     * Absolute expiry of the appointment order in epoch milliseconds; -1 when the intent carried
     * no expiry extra, 0 when the notice had no time.
     */
    private long mYuehuaExpire;

    // 接单订单 id
    private int mRewardOfferedId;

    private DoodleView mDoodleView;
    private TextView mCountDownText;

    /**
     * Overlay shown while a slider popup or the color picker is open, and hidden again when they
     * close.
     */
    private View mContentMask;

    private View mDrawingDoodleTopBar;

    private View mTopBarClose;
    private View mTopBarSubmit;

    private View mActionBar;
    private DrawingDoodleActionView mActionBrushSize;
    private DrawingDoodleActionView mActionBrushAlpha;

    private DrawingDoodleActionColorView mActionBrushColor;
    private View mActionBgPick;
    private View mActionUndo;

    private BrushPreview mBrushPreview;

    private View mPreviews;
    private ViewGroup mPreviewBigger;
    private ViewGroup mPreviewSmaller;

    private ColorPicker mColorPicker;

    /**
     * Draft being edited, set by setDoodleData; null until the presenter loads or creates one, and
     * while null the order type, order id and draw-content checks fall back to their defaults.
     */
    private DoodleManager.DraftItem mDraftItem;

    /**
     * Each dialog field holds the currently shown instance, so showing it again dismisses the old
     * one first and dialogs never stack.
     */
    private AlertDialog mRestoreDraftLoadingDialog;

    private AlertDialog mExitDialogDraftTimeout;

    private AlertDialog mWaitingDialog;
    private AlertDialog mExitMessageDialog;

    private AlertDialog mSaveDraftLoadingDialog;
    private AlertDialog mSubmitLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any view exists; absent extras default to 0, except the expiry,
        // which defaults to -1.
        mPhotoId = getIntent().getIntExtra("extra.PHOTO_ID", 0);
        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        mYuehuaOrderId = getIntent().getIntExtra("extras.YUEHUA_ORDER_ID", 0);
        mYuehuaExpire = getIntent().getLongExtra("extras.YUEHUA_EXPIRE", -1);
        mRewardOfferedId = getIntent().getIntExtra("extras.REWARD_OFFERED_ID", 0);

        setContentView(R.layout.zcool_hw_module_drawingdoodle_activity);

        mDrawingDoodleTopBar = ViewUtil.findViewByID(this, R.id.drawing_doodle_top_bar);

        mTopBarClose = ViewUtil.findViewByID(mDrawingDoodleTopBar, R.id.top_bar_close);
        mTopBarSubmit = ViewUtil.findViewByID(mDrawingDoodleTopBar, R.id.top_bar_submit);
        mCountDownText = ViewUtil.findViewByID(mDrawingDoodleTopBar, R.id.count_down_text);

        // mDefaultPresenter is assigned only at the end of onCreate, so every listener registered
        // here checks it for null rather than assuming it exists.
        mTopBarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBackClick();
                }
            }
        });

        mTopBarSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onSubmitClick();
                }
            }
        });

        mDoodleView = ViewUtil.findViewByID(this, R.id.doodle_view);
        // The eyedropper reports each sampled color while it moves and a separate event when it
        // finishes; both go to the presenter.
        mDoodleView.setStrawChangedListener(new DoodleView.StrawChangedListener() {
            @Override
            public void onStrawFinished() {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.finishStraw();
                }
            }

            @Override
            public void onStrawChanged(int color) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onStrawColorChanged(color);
                }
            }
        });

        mBrushPreview = ViewUtil.findViewByID(this, R.id.brush_preview);

        mContentMask = ViewUtil.findViewByID(this, R.id.content_mask);

        mActionBar = ViewUtil.findViewByID(this, R.id.drawing_doodle_action_bar);
        mActionBrushSize = ViewUtil.findViewByID(mActionBar, R.id.action_brush_size);
        mActionBrushAlpha = ViewUtil.findViewByID(mActionBar, R.id.action_brush_alpha);
        mActionBrushColor = ViewUtil.findViewByID(mActionBar, R.id.action_brush_color);
        mActionBgPick = ViewUtil.findViewByID(mActionBar, R.id.action_bg_pick);
        mActionUndo = ViewUtil.findViewByID(mActionBar, R.id.action_undo);

        // The brush size and alpha sliders both toggle the same content mask, so the canvas is
        // covered while either popup is open.
        mActionBrushSize.setOnProgressVisibleChangedListener(new DrawingDoodleActionView.OnProgressVisibleChangedListener() {
            @Override
            public void onProgressVisibleChanged(boolean visible) {
                if (mContentMask != null) {
                    if (visible) {
                        mContentMask.setVisibility(View.VISIBLE);
                    } else {
                        mContentMask.setVisibility(View.GONE);
                    }
                }
            }
        });

        mActionBrushSize.setOnProgressChangedListener(new DrawingDoodleActionView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                // Only user drags reach the presenter; progress set from code would otherwise feed
                // back into the brush it came from.
                if (fromUser && mDefaultPresenter != null) {
                    mDefaultPresenter.onBrushSizeChanged(progress);
                }
            }
        });

        mActionBrushAlpha.setOnProgressVisibleChangedListener(new DrawingDoodleActionView.OnProgressVisibleChangedListener() {
            @Override
            public void onProgressVisibleChanged(boolean visible) {
                if (mContentMask != null) {
                    if (visible) {
                        mContentMask.setVisibility(View.VISIBLE);
                    } else {
                        mContentMask.setVisibility(View.GONE);
                    }
                }
            }
        });

        mActionBrushAlpha.setOnProgressChangedListener(new DrawingDoodleActionView.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(float progress, boolean fromUser) {
                if (fromUser && mDefaultPresenter != null) {
                    mDefaultPresenter.onBrushAlphaChanged(progress);
                }
            }
        });

        mActionBrushColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onBrushColorClick();
                }
            }
        });

        mActionBgPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onActionBgPickClick();
                }
            }
        });

        mActionUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onUndoClick();
                }
            }
        });

        mPreviews = ViewUtil.findViewByID(this, R.id.previews);
        mPreviewBigger = ViewUtil.findViewByID(mPreviews, R.id.preview_bigger);
        mPreviewSmaller = ViewUtil.findViewByID(mPreviews, R.id.preview_smaller);
        // Both preview slots trigger the same switch action; the presenter decides which layout
        // dispatchPreviewShown shows next.
        mPreviewSmaller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPreviewSwitchClick();
                }
            }
        });
        mPreviewBigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDefaultPresenter != null) {
                    mDefaultPresenter.onPreviewSwitchClick();
                }
            }
        });

        mColorPicker = ViewUtil.findViewByID(this, R.id.color_pick);
        mColorPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, boolean addToRecent) {
                // Recent colors are saved before the null checks below, so a selection is
                // remembered even if it cannot be applied.
                if (addToRecent) {
                    // 保存最近选过的颜色
                    saveRecentColors();
                }

                if (mDefaultPresenter == null || mColorPicker == null) {
                    return;
                }

                // The picker serves both background and brush; the mode it was opened in decides
                // which presenter method receives the color.
                if (mColorPicker.isPickBackgroundColor()) {
                    mDefaultPresenter.onBgColorChanged(color);
                } else {
                    mDefaultPresenter.onBrushColorChanged(color);
                }
            }

            @Override
            public void onStrawSmallSelect() {
                if (mDefaultPresenter == null || mColorPicker == null) {
                    return;
                }

                // The eyedropper samples only for the brush, so selecting it while picking a
                // background color is ignored.
                if (!mColorPicker.isPickBackgroundColor()) {
                    mDefaultPresenter.onActionStrawClick();
                }
            }

            @Override
            public void onTabSelectChanged() {
                if (mDefaultPresenter == null || mColorPicker == null) {
                    return;
                }
                mDefaultPresenter.tryShownOneManual();
            }
        });
        mColorPicker.setOnColorPickVisibleChangedListener(new ColorPicker.OnColorPickVisibleChangedListener() {
            @Override
            public void onColorPickVisibleChanged(boolean visible) {
                // Showing the picker covers the canvas and gives the presenter a chance to show a
                // pending guide overlay.
                if (mDefaultPresenter == null || mContentMask == null || mColorPicker == null) {
                    return;
                }

                if (visible) {
                    mContentMask.setVisibility(View.VISIBLE);
                    mDefaultPresenter.tryShownOneManual();
                } else {
                    mContentMask.setVisibility(View.GONE);
                }
            }
        });

        // The presenter is created last, after every view field is bound, and postPrepare then
        // starts its setup.
        mDefaultPresenter = addAutoCloseRef(new DrawingDoodlePresenter(this));
        mDefaultPresenter.postPrepare();
    }

    @Override
    public boolean isDraftTimeout() {
        // False when no draft is loaded yet, so a screen without a draft never reports a timeout.
        return mDraftItem != null && mDraftItem.isOutOfDate();
    }

    /**
     * Shows a non-cancelable expiry notice whose only button closes the screen; any earlier
     * instance is dismissed first.
     */
    @Override
    public void exitWithDraftTimeout() {
        if (mExitDialogDraftTimeout != null) {
            mExitDialogDraftTimeout.dismiss();
            mExitDialogDraftTimeout = null;
        }

        mExitDialogDraftTimeout = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("时间已过期")
                .setMessage("时间已过期，当前绘制已终止 并且 所绘制内容将被删除")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DrawingDoodleActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * A null or empty string hides the countdown label; the text is still set, so the hidden label
     * is cleared.
     */
    @Override
    public void showCountDown(String countDown) {
        if (mCountDownText != null) {
            if (TextUtils.isEmpty(countDown)) {
                mCountDownText.setVisibility(View.GONE);
            } else {
                mCountDownText.setVisibility(View.VISIBLE);
            }
            mCountDownText.setText(countDown);
        }
    }

    @Override
    public void setBgColor(int color) {
        if (mDoodleView != null) {
            mDoodleView.setCanvasBackgroundColor(color);
        }
    }

    /**
     * Shows the background-layer guide only when it can point at something: the screen is resumed,
     * the picker is closed, and the background button is visible and has been laid out with a
     * non-zero size. Returns false without showing anything otherwise.
     */
    @Override
    public boolean showManualBackgroundLayerIfForegroundNow() {
        // 必须作为前台页面
        if (!isAppCompatResumed()) {
            return false;
        }

        // 必须当前取色器未显示
        if (mColorPicker != null && mColorPicker.isShowing()) {
            return false;
        }

        // 必须当前背景颜色按钮可见
        if (mActionBgPick == null || mActionBgPick.getVisibility() != View.VISIBLE || mActionBgPick.getWidth() <= 0 || mActionBgPick.getHeight() <= 0) {
            return false;
        }

        (new ManualDoodleBackgroundLayerFragment()).show(getSupportFragmentManager());
        return true;
    }

    /**
     * Shows the eyedropper guide only while the resumed screen has the picker open in brush mode,
     * since the eyedropper is ignored in background mode.
     */
    @Override
    public boolean showManualStrawIfForegroundNow() {
        // 当前页面必须处在前台
        if (!isAppCompatResumed()) {
            return false;
        }

        // 必须显示了颜色取色器
        if (mColorPicker == null || !mColorPicker.isShowing()) {
            return false;
        }

        // 颜色取色器必须是画笔颜色取色器
        if (mColorPicker.isPickBackgroundColor()) {
            return false;
        }

        new ManualDoodleStrawFragment().show(getSupportFragmentManager());
        return true;
    }

    /**
     * Shows the recent-colors guide only when the picker is open and its recent-colors row is
     * already displayed.
     */
    @Override
    public boolean showManualRecentColorsIfForegroundNow() {
        // 当前页面必须处在前台
        if (!isAppCompatResumed()) {
            return false;
        }

        // 必须显示了颜色取色器
        if (mColorPicker == null || !mColorPicker.isShowing()) {
            return false;
        }

        // 最近使用的颜色必须已经显示
        if (!mColorPicker.isRecentColorsShown()) {
            return false;
        }

        new ManualDoodleRecentColorsFragment().show(getSupportFragmentManager());
        return true;
    }

    /**
     * Shows the palette guide only when the picker is open with its palette tab selected.
     */
    @Override
    public boolean showManualPanColorsIfForegroundNow() {
        // 当前页面必须处在前台
        if (!isAppCompatResumed()) {
            return false;
        }

        // 必须显示了颜色取色器
        if (mColorPicker == null || !mColorPicker.isShowing()) {
            return false;
        }

        // 盘色必须已经显示
        if (!mColorPicker.isPanColorsTabSelect()) {
            return false;
        }

        new ManualDoodlePanColorsFragment().show(getSupportFragmentManager());
        return true;
    }

    @Override
    public int getDoodleCanvasBackgroundColor() {
        if (mDoodleView != null) {
            return mDoodleView.getCanvasBackgroundColor();
        }
        // Returns 0, the fully transparent color int, when the canvas view is missing.
        return 0;
    }

    /**
     * Applies the brush to the canvas and refreshes the preview using the canvas texture matrix,
     * so the preview matches how strokes render.
     */
    @Override
    public void setBrush(Brush brush) {
        if (mDoodleView != null) {
            mDoodleView.setBrush(brush);

            if (mBrushPreview != null) {
                mBrushPreview.showBrush(brush, mDoodleView.getTextureMatrix());
            }
        }

        // An eraser leaves the color indicator alone, so it keeps showing the last painting
        // brush's color from the presenter.
        if (!(brush instanceof EraserBrush)) {
            if (mActionBrushColor != null) {
                mActionBrushColor.setColor(mDefaultPresenter.getBrushColor());
            }
        }
    }

    @Override
    public void setDoodleBackgroundColor(int backgroundColorInt) {
        if (mDoodleView != null) {
            mDoodleView.setCanvasBackgroundColor(backgroundColorInt);
        }
    }

    @Override
    public void setRecentColors(List<Integer> recentColors) {
        if (mColorPicker != null) {
            mColorPicker.addRecentColors(recentColors);
        }
    }

    @Override
    public boolean dispatchUndo() {
        // Returns false only when there is no canvas; otherwise it reports true whether or not
        // undo had anything to revert.
        if (mDoodleView == null) {
            return false;
        }

        mDoodleView.undo();
        return true;
    }

    /**
     * Returns false without changing the layout if any preview container or the canvas is missing.
     * When small is true, the large slot is hidden and emptied and the small slot shows the
     * original photo. Otherwise the small slot shows a live canvas preview and the large slot
     * shows the photo.
     */
    @Override
    public boolean dispatchPreviewShown(boolean small) {
        if (mPreviews == null || mPreviewBigger == null || mPreviewSmaller == null || mDoodleView == null) {
            return false;
        }

        // 提供一个唯一值给预览 doodle view
        Object previewsFlag = new Object();
        // Every call replaces the token stored on the previews view. The listener given below
        // reads the stored token, so only the token of the latest call matches it.
        mPreviews.setTag(R.id.previews, previewsFlag);

        if (small) {
            mPreviewBigger.setVisibility(View.GONE);
            mPreviewBigger.removeAllViews();

            // Uses the draft's photo URL when a draft is loaded, falling back to the launch URL.
            new PhotoPreviewHelper(this, getDraftItemPhotoUrl())
                    .showSmallIn(mPreviewSmaller);
        } else {
            new DoodlePreviewHelper(this, mDoodleView, previewsFlag, new DoodlePreviewHelper.DoodlePreviewsFlagListener() {
                @Override
                public Object getPreviewsFlag() {
                    if (mPreviews == null) {
                        // With no previews view, a fresh object is returned, which matches no
                        // token ever handed out.
                        return new Object();
                    }
                    return mPreviews.getTag(R.id.previews);
                }
            })
                    .showSmallIn(mPreviewSmaller);

            mPreviewBigger.setVisibility(View.VISIBLE);
            new PhotoPreviewHelper(this, getDraftItemPhotoUrl())
                    .showBigIn(mPreviewBigger);
        }

        return true;
    }

    @Override
    public void showColorPick(boolean background) {
        if (mColorPicker != null) {
            mColorPicker.show(background);
        }
    }

    @Override
    public boolean isColorPickShown() {
        return mColorPicker != null && mColorPicker.isShowing();
    }

    @Override
    public void hideColorPick() {
        if (mColorPicker != null) {
            mColorPicker.hide();
        }
    }

    /**
     * Always returns true. An expired draft only gets a notice whose single button deletes it; the
     * wording depends on the draft kind, checked reward first, then appointment, then plain. A
     * valid draft gets a choice between delete and restore. All these dialogs are non-cancelable,
     * so the user must pick a button and the presenter always hears back.
     */
    @Override
    public boolean dispatchDraftFound(final DoodleManager.DraftItem draftItem) {
        if (draftItem.isOutOfDate()) {
            // 草稿已经过期了, 需要删除此草稿
            if (draftItem.isRewardOfferedDraft()) {
                // 揭榜 草稿
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("发现草稿")
                        .setMessage("发现一个揭榜的草稿已经过期，将自动删除.")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mDefaultPresenter != null) {
                                    mDefaultPresenter.onDeleteDraftClick(draftItem);
                                }
                            }
                        });
                builder.show();
                return true;
            }

            if (draftItem.isYuehuaOrderDraft()) {
                // 约画 草稿
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("发现草稿")
                        .setMessage("发现一个约画的草稿已经过期，将自动删除.")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (mDefaultPresenter != null) {
                                    mDefaultPresenter.onDeleteDraftClick(draftItem);
                                }
                            }
                        });
                builder.show();
                return true;
            }

            // 普通草稿
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle("发现草稿")
                    .setMessage("发现一个草稿已经过期，将自动删除.")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDefaultPresenter != null) {
                                mDefaultPresenter.onDeleteDraftClick(draftItem);
                            }
                        }
                    });
            builder.show();
            return true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("发现草稿")
                .setMessage("发现一个草稿, 是否恢复?")
                .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onDeleteDraftClick(draftItem);
                        }
                    }
                })
                .setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onRestoreDraftClick(draftItem);
                        }
                    }
                });
        builder.show();
        return true;
    }

    /**
     * Shows a non-cancelable message whose only button closes the screen, replacing any message
     * already shown.
     */
    @Override
    public void showExitMessageDialog(String message) {
        if (mExitMessageDialog != null) {
            mExitMessageDialog.dismiss();
            mExitMessageDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DrawingDoodleActivity.this.finish();
                    }
                });
        mExitMessageDialog = builder.show();
    }

    /**
     * Kept to satisfy the view interface; it always reports no eyedropper selected.
     */
    @Override
    @Deprecated
    public boolean isStrawSelected() {
        return false;
    }

    @Override
    @Deprecated
    public void setStrawSelected(boolean select) {
        // do nothing
    }

    /**
     * Non-cancelable and without buttons, so it stays until hideWaitingDialog or another
     * showWaitingDialog call dismisses it.
     */
    @Override
    public void showWaitingDialog(String message) {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(message);
        mWaitingDialog = builder.show();
    }

    @Override
    public void hideWaitingDialog() {
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * The draft argument does not affect the dialog; it is a fixed non-cancelable progress notice.
     */
    @Override
    public void showRestoreDraftLoadingDialog(DoodleManager.DraftItem draftItem) {
        if (mRestoreDraftLoadingDialog != null) {
            mRestoreDraftLoadingDialog.dismiss();
            mRestoreDraftLoadingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("恢复草稿")
                .setMessage("正在恢复草稿, 请不要离开");
        mRestoreDraftLoadingDialog = builder.show();
    }

    @Override
    public void hideRestoreDraftLoadingDialog(DoodleManager.DraftItem draftItem) {
        if (mRestoreDraftLoadingDialog != null) {
            mRestoreDraftLoadingDialog.dismiss();
            mRestoreDraftLoadingDialog = null;
        }
    }

    /**
     * The draft is recorded only when the canvas exists, so without a canvas mDraftItem stays
     * unchanged. A null data value is passed to the canvas as is. After loading, the presenter is
     * told that guides can start and is asked to show one.
     */
    @Override
    public void setDoodleData(@NonNull DoodleManager.DraftItem draftItem, @Nullable DoodleData data) {
        if (mDoodleView != null) {
            mDraftItem = draftItem;
            mDoodleView.load(data);
        }

        if (mDefaultPresenter != null) {
            mDefaultPresenter.onManualEvnPrepared();
            mDefaultPresenter.tryShownOneManual();
        }
    }

    @Override
    public int getRewardOfferedId() {
        return mRewardOfferedId;
    }

    @Override
    public int getYuehuaOrderId() {
        return mYuehuaOrderId;
    }

    @Override
    public long getYuehuaExpire() {
        return mYuehuaExpire;
    }

    /**
     * Prefers the loaded draft's photo id, since a restored draft may belong to a different photo
     * than the launch extras.
     */
    @Override
    public int getPhotoId() {
        return mDraftItem != null ? mDraftItem.photoId : mPhotoId;
    }

    @Override
    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    private String getDraftItemPhotoUrl() {
        return mDraftItem != null ? mDraftItem.photoUrl : mPhotoUrl;
    }

    /**
     * Reports false at once when there is no canvas or no draft; otherwise the canvas answers
     * asynchronously through its callback. includeRedo is passed through unchanged.
     */
    @Override
    public void checkHasDrawContent(boolean includeRedo, final OnCheckDrawContentListener listener) {
        if (mDoodleView == null) {
            listener.onCheckDrawContent(false);
            return;
        }

        if (mDraftItem == null) {
            listener.onCheckDrawContent(false);
            return;
        }

        mDoodleView.hasDrawContent(includeRedo, new DoodleView.ActionCallback() {
            @Override
            public void onActionResult(boolean hasDrawContent) {
                listener.onCheckDrawContent(hasDrawContent);
            }
        });
    }

    @Override
    public DoodleManager.DraftItem getDraftItem() {
        return mDraftItem;
    }

    /**
     * Cancelable: dismissing it with back or a tap outside calls neither presenter method, so the
     * draft is neither saved nor deleted. The buttons read mDraftItem at click time, not when the
     * dialog was built.
     */
    @Override
    public void showSaveDraftConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("保存草稿")
                .setMessage("是否将当前绘画内容保存草稿?")
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSaveDraftConfirmDialogSaveClick(mDraftItem);
                        }
                    }
                })
                .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSaveDraftConfirmDialogDeleteClick(mDraftItem);
                        }
                    }
                });
        builder.show();
    }

    @Override
    public void showSaveDraftLoadingDialog() {
        if (mSaveDraftLoadingDialog != null) {
            mSaveDraftLoadingDialog.dismiss();
            mSaveDraftLoadingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("保存草稿")
                .setMessage("正在保存草稿, 请不要离开");
        mSaveDraftLoadingDialog = builder.show();
    }

    @Override
    public void hideSaveDraftLoadingDialog() {
        if (mSaveDraftLoadingDialog != null) {
            mSaveDraftLoadingDialog.dismiss();
            mSaveDraftLoadingDialog = null;
        }
    }

    /**
     * Delivers null through the listener when the canvas is missing; otherwise the canvas produces
     * the data asynchronously.
     */
    @Override
    public void exportDoodleData(final OnLoadDoodleDataListener listener) {
        if (mDoodleView == null) {
            listener.onDoodleDataLoad(null);
            return;
        }

        mDoodleView.save(new DoodleView.SaveDataActionCallback() {
            @Override
            public void onDataSaved(@Nullable DoodleData data) {
                listener.onDoodleDataLoad(data);
            }
        });
    }

    /**
     * Delivers two null bitmaps when the canvas is missing; otherwise the canvas returns an opaque
     * bitmap and one with a transparent background.
     */
    @Override
    public void exportPicture(final OnLoadPictureListener listener) {
        if (mDoodleView == null) {
            listener.onPictureLoad(null, null);
            return;
        }

        mDoodleView.saveAsBitmap(false, new DoodleView.SaveAsBitmapCallback() {
            @Override
            public void onSavedAsBitmap(Bitmap bitmap, Bitmap bitmapWithTransparentBackground) {
                listener.onPictureLoad(bitmap, bitmapWithTransparentBackground);
            }
        });
    }

    /**
     * Only the confirm button reaches the presenter; cancelling or dismissing leaves the drawing
     * as it is.
     */
    @Override
    public void showSubmitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("确认提交")
                .setMessage("确认已完成绘画?")
                .setPositiveButton("完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultPresenter != null) {
                            mDefaultPresenter.onSubmitConfirmDialogOkClick();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
        builder.show();
    }

    @Override
    public void showSubmitLoadingDialog() {
        if (mSubmitLoadingDialog != null) {
            mSubmitLoadingDialog.dismiss();
            mSubmitLoadingDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("提交画像")
                .setMessage("正在提交画像, 请不要离开");
        mSubmitLoadingDialog = builder.show();
    }

    @Override
    public void hideSubmitLoadingDialog() {
        if (mSubmitLoadingDialog != null) {
            mSubmitLoadingDialog.dismiss();
            mSubmitLoadingDialog = null;
        }
    }

    /**
     * Returns 2 for a reward draft, 1 for an appointment draft and 0 for a plain draft or no
     * draft, logging an error when none is loaded. The reward check runs first, so a draft flagged
     * as both reports 2.
     */
    @Override
    public int getOrderType() {
        if (mDraftItem == null) {
            CommonLog.e(TAG + " draft item is null");
            return 0;
        }

        if (mDraftItem.isRewardOfferedDraft()) {
            return 2;
        }

        if (mDraftItem.isYuehuaOrderDraft()) {
            return 1;
        }

        return 0;
    }

    /**
     * Returns the id matching getOrderType, using the same check order: the reward acceptance id,
     * the appointment order id, or 0.
     */
    @Override
    public int getOrderId() {
        if (mDraftItem == null) {
            CommonLog.e(TAG + " draft item is null");
            return 0;
        }

        if (mDraftItem.isRewardOfferedDraft()) {
            return mDraftItem.rewardOfferedInfo.orderRewardOfferedAcceptId;
        }

        if (mDraftItem.isYuehuaOrderDraft()) {
            return mDraftItem.yuehuaOrderInfo.yuehuaOrderId;
        }

        return 0;
    }

    /**
     * Opens the comment screen for the uploaded drawing, then closes this one so back does not
     * return to the canvas.
     */
    @Override
    public boolean dispatchPictureUploadFinished(@NonNull Drawing drawing) {
        startActivity(AppendCommentActivity.startIntent(this, drawing));
        finish();
        return true;
    }

    /**
     * Calls the superclass back handling directly, skipping this class's onBackPressed; otherwise
     * the presenter's back handling would run again and the screen would never close this way.
     */
    @Override
    public boolean dispatchBack() {
        super.onBackPressed();
        return true;
    }

    /**
     * Back first closes any visible guide overlay. Otherwise the presenter decides, and the screen
     * closes only when the presenter calls dispatchBack.
     */
    @Override
    public void onBackPressed() {
        // 点击返回事件, 如果引导操作界面还在显示, 则关闭引导操作界面
        if (ManualDoodleFragment.closeAnyoneManualDoodleFragment(getSupportFragmentManager())) {
            return;
        }

        if (mDefaultPresenter != null) {
            mDefaultPresenter.onBackClick();
        }
    }

    /**
     * Hands the picker's full current recent-color list to the presenter for storage.
     */
    private void saveRecentColors() {
        if (mDefaultPresenter == null || mColorPicker == null) {
            return;
        }
        mDefaultPresenter.saveRecentColors(mColorPicker.getRecentColors());
    }

    /**
     * Base for the tutorial overlays; each overlay is added under MANUAL_TAG and closes when its
     * root view is tapped.
     */
    public static class ManualDoodleFragment extends CommonFragment {

        public static final String MANUAL_TAG = "manual_doodle_fragments";

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Removes any overlay already under the shared tag in the same transaction that adds this
         * one, so at most one guide is shown. commitNow runs it at once, so a lookup by tag finds
         * it straight after, and AllowingStateLoss lets it run even after the activity state was
         * saved.
         */
        public void show(FragmentManager fragmentManager) {
            Fragment fragment = fragmentManager.findFragmentByTag(MANUAL_TAG);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragment != null) {
                ft.remove(fragment);
            }
            // Added to the window's content root, so the overlay lies over the whole screen,
            // including the canvas.
            ft.add(android.R.id.content, this, MANUAL_TAG);
            ft.commitNowAllowingStateLoss();
        }

        /**
         * Returns true only when an overlay was found and removed, which lets onBackPressed
         * consume that back press.
         */
        public static boolean closeAnyoneManualDoodleFragment(FragmentManager fragmentManager) {
            Fragment fragment = fragmentManager.findFragmentByTag(MANUAL_TAG);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                return true;
            }
            return false;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // The root view takes every tap on the overlay, so a tap anywhere dismisses it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSelf();
                }
            });
        }

        /**
         * Taps while the activity is not resumed are ignored. Otherwise whichever fragment
         * currently holds the shared tag is removed, which may not be this instance.
         */
        private void closeSelf() {
            FragmentActivity activity = SystemUtil.getActivityFromFragment(this);
            if (AvailableUtil.isAvailable(activity)) {
                if (activity instanceof BaseActivity && !((BaseActivity) activity).isAppCompatResumed()) {
                    return;
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag(MANUAL_TAG);
                if (fragment != null) {
                    fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                }

                // 如果关闭的是吸管取色引导界面
                if (fragment instanceof ManualDoodleStrawFragment) {
                    if (activity instanceof DrawingDoodleActivity) {
                        // 尝试显示下一个引导界面
                        DrawingDoodlePresenter presenter = ((DrawingDoodleActivity) activity).mDefaultPresenter;
                        if (presenter != null) {
                            presenter.tryShownOneManual();
                        }
                    }
                }
            }
        }
    }

    /**
     * Guide pointing at the background color button; shown by
     * showManualBackgroundLayerIfForegroundNow.
     */
    public static class ManualDoodleBackgroundLayerFragment extends ManualDoodleFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zcool_hw_module_drawingdoodle_manual_doodle_bakground_layer, container, false);
        }
    }

    /**
     * Guide for the eyedropper; shown only while the brush color picker is open.
     */
    public static class ManualDoodleStrawFragment extends ManualDoodleFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zcool_hw_module_drawingdoodle_manual_doodle_straw, container, false);
        }
    }

    /**
     * Guide for the recent colors row; shown only once that row is displayed.
     */
    public static class ManualDoodleRecentColorsFragment extends ManualDoodleFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zcool_hw_module_drawingdoodle_manual_doodle_recent_colors, container, false);
        }
    }

    /**
     * Guide for the palette tab; shown only while that tab is selected.
     */
    public static class ManualDoodlePanColorsFragment extends ManualDoodleFragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.zcool_hw_module_drawingdoodle_manual_doodle_pan_colors, container, false);
        }
    }
}
