/*
 * Turns a Drawing into one composite JPEG, with the photo on the left, the drawing on the right
 * and a cover strip with the author's name below. savePhotoAndDrawing reads the two URLs and the
 * username on the calling thread, then queues a SavingRunnable on one shared TaskQueue. There,
 * Picasso loads the three bitmaps and contactBitmap draws them. Without a callback, the result is
 * written to the public picture folder and progress and failure are shown as toasts. With a
 * callback, it receives half-size JPEG bytes, or null on any failure, and no toast is shown.
 */
package cn.com.milera.huawo.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.gui.widget.DrawingCardViewHolder;
import cn.com.milera.huawo.model.Drawing;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.TaskQueue;
import com.ixtenor.acommon.util.FileUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.squareup.picasso.Picasso;
import com.milera.app.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SavingTask {

    private static final TaskQueue sSaveingQueue = new TaskQueue(1);

    public interface SavingCallback {

        /**
         * Gets the bytes of the half-size composite, or null when reading the drawing, loading or
         * drawing failed.
         */
        void onSavingCallback(@Nullable byte[] imageDrawableBytes);

    }

    public static void savePhotoAndDrawing(Drawing drawing) {
        savePhotoAndDrawing(drawing, null);
    }

    public static void savePhotoAndDrawing(Drawing drawing, SavingCallback callback) {
        String by = null;
        String leftUrl;
        String rightUrl;

        // Any Throwable here, such as from a null drawing, ends the save before anything is queued
        // and is reported like a failure inside the runnable.
        try {
            leftUrl = DrawingCardViewHolder.getPhotoUrl(drawing.getPhoto());
            rightUrl = drawing.getUrl();
            // Without a user, by stays null and contactBitmap draws no caption.
            if (drawing.getUser() != null) {
                by = drawing.getUser().getUsername();
            }
        } catch (Throwable e) {
            e.printStackTrace();

            if (callback == null) {
                ToastUtil.showMessage("保存失败");
            } else {
                callback.onSavingCallback(null);
            }

            return;
        }

        if (callback == null) {
            ToastUtil.showMessage("保存中...");
        }

        sSaveingQueue.enqueue(new SavingRunnable(leftUrl, rightUrl, by, callback));
    }

    private static class SavingRunnable implements Runnable {

        /**
         * The composite is 621 by 495: two 310 by 414 images side by side above an 81 px cover
         * strip.
         */
        private static final int IMAGE_WIDTH = 310;
        private static final int IMAGE_HEIGHT = 414;
        private static final int COVER_WIDTH = 621;
        private static final int COVER_HEIGHT = 81;

        private final String mLeftUrl;
        private final String mRightUrl;
        private final String mBy;
        private final SavingCallback mCallback;

        private SavingRunnable(String leftUrl, String rightUrl, String by, SavingCallback callback) {
            mLeftUrl = leftUrl;
            mRightUrl = rightUrl;
            mBy = by;
            mCallback = callback;
        }

        @Override
        public void run() {
            try {
                // Picasso's get() loads synchronously on the queue's thread. Each URL gets the
                // size suffix and is decoded as RGB_565 at exactly 310 by 414.
                Bitmap left = Picasso.with(AppContext.getContext())
                        .load(mLeftUrl + Miscellaneous.getPictureUrlSuffix(IMAGE_WIDTH, IMAGE_HEIGHT))
                        .config(Bitmap.Config.RGB_565)
                        .resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                        .get();
                Bitmap right = Picasso.with(AppContext.getContext())
                        .load(mRightUrl + Miscellaneous.getPictureUrlSuffix(IMAGE_WIDTH, IMAGE_HEIGHT))
                        .config(Bitmap.Config.RGB_565)
                        .resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                        .get();
                Bitmap bottom = Picasso.with(AppContext.getContext())
                        .load(R.drawable.zcool_hw_bottom_cover)
                        .config(Bitmap.Config.RGB_565)
                        .resize(COVER_WIDTH, COVER_HEIGHT)
                        .get();
                Bitmap result = contactBitmap(left, right, bottom, mBy);

                if (mCallback == null) {
                    saveToFile(result);
                } else {
                    byte[] image = saveAsByteArray(result);
                    mCallback.onSavingCallback(image);
                }
            } catch (Throwable e) {
                e.printStackTrace();

                if (mCallback == null) {
                    ToastUtil.showMessage("保存失败");
                } else {
                    mCallback.onSavingCallback(null);
                }
            }
        }

        private void saveToFile(Bitmap bitmap) throws Throwable {
            if (bitmap == null) {
                throw new IllegalArgumentException("bitmap is null, fail save");
            }

            File destinationFileDir = FileUtil.getPublicPictureDir();
            // A missing folder or temp file shows a toast and returns normally, so run adds no
            // second failure toast.
            if (destinationFileDir == null) {
                ToastUtil.showMessage("SD卡不可用");
                return;
            }
            File targetFile = FileUtil.createNewTmpFileQuietly("hw", ".jpg", destinationFileDir);
            if (targetFile == null) {
                ToastUtil.showMessage("SD卡不可用");
                return;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(targetFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The media store entry and the success toast follow only if compress did not
                // throw; the stream closes either way.
                SystemUtil.addToMediaStore(targetFile);
                ToastUtil.showMessage("成功保存到相册");
            } finally {
                IOUtil.closeQuietly(fos);
            }

        }

        private byte[] saveAsByteArray(Bitmap bitmap) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                // Integer halving turns 621 by 495 into 310 by 247, which is then encoded at
                // quality 90.
                Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                return baos.toByteArray();
            } finally {
                IOUtil.closeQuietly(baos);
            }
        }

        // photo on the left, drawing on the right, cover strip below with the author's name
        private Bitmap contactBitmap(Bitmap left, Bitmap right, Bitmap bottom, String by) {
            // The height is 414 + 81 = 495. The RGB_565 bitmap has no alpha channel and is filled
            // white first.
            Bitmap bitmap = Bitmap.createBitmap(COVER_WIDTH, COVER_HEIGHT + IMAGE_HEIGHT, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);

            canvas.drawColor(0xffffffff);
            // Each 310 px image is stretched to 310.5 px, so the two meet at x = 310.5 and
            // together fill the 621 px width.
            canvas.drawBitmap(left, null, new RectF(0, 0, IMAGE_WIDTH + 0.5f, IMAGE_HEIGHT), null);
            canvas.drawBitmap(right, null, new RectF(IMAGE_WIDTH + 0.5f, 0, COVER_WIDTH, IMAGE_HEIGHT), null);
            canvas.drawBitmap(bottom, null, new RectF(0, IMAGE_HEIGHT, COVER_WIDTH, IMAGE_HEIGHT + COVER_HEIGHT), null);

            if (!TextUtils.isEmpty(by)) {
                String drawingBy = "by " + by;
                Paint paint = new Paint();
                paint.setTextSize(16);
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                float textWidth = paint.measureText(drawingBy);
                // The text ends 112 px left of the right edge, with its baseline at 495 - 45 =
                // 450, which is 36 px below the top of the strip; longer names extend further
                // left.
                canvas.drawText(drawingBy, COVER_WIDTH - textWidth - 112, COVER_HEIGHT + IMAGE_HEIGHT - 45, paint);
            }

            return bitmap;
        }

    }

}
