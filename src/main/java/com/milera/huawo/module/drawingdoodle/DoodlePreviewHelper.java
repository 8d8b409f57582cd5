/*
 * Renders a small preview of a doodle into a container by asking the DoodleView for a bitmap and
 * setting it on an ImageView. The flag given at construction is compared with the listener's
 * current flag when the bitmap arrives, so a preview from an outdated request is dropped.
 */
package com.milera.huawo.module.drawingdoodle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.milera.huawo.ext.doodle.DoodleView;

public class DoodlePreviewHelper {

    private final Activity mActivity;
    private final DoodleView mDoodleView;
    private final Object mFlag;

    private DoodlePreviewsFlagListener mListener;

    DoodlePreviewHelper(Activity activity, DoodleView doodleView, Object flag, DoodlePreviewsFlagListener listener) {
        mActivity = activity;
        mDoodleView = doodleView;
        mFlag = flag;
        mListener = listener;
    }

    private boolean isFlagChanged() {
        return mFlag != mListener.getPreviewsFlag();
    }

    /**
     * Reuses the first child when it passes the class-name check; otherwise it clears the
     * container and adds a match-parent ImageView (-1 is MATCH_PARENT) that centers the bitmap
     * without scaling it up.
     */
    public void showSmallIn(ViewGroup container) {
        View childAt = container.getChildAt(0);
        if (childAt != null && childAt.getClass().getName().equals("ImageView")) {
            showSmallInImageView((ImageView) childAt);
            return;
        }

        container.removeAllViews();
        ImageView imageView = new ImageView(mActivity);
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        container.addView(imageView, -1, -1);
        showSmallInImageView(imageView);
    }

    private void showSmallInImageView(final ImageView imageView) {
        // Clears the old image at once, so nothing stale shows while the asynchronous save runs.
        imageView.setImageDrawable(null);
        mDoodleView.saveAsBitmap(false, new DoodleView.SaveAsBitmapCallback() {
            @Override
            public void onSavedAsBitmap(Bitmap bitmap, Bitmap transparentBackgroundBitmap) {
                // Skips a null bitmap and any result that arrives after the listener's flag has
                // moved on to a newer preview.
                if (bitmap != null && !isFlagChanged()) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public interface DoodlePreviewsFlagListener {
        Object getPreviewsFlag();
    }
}
