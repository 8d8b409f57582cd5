/*
 * Static helpers that format creation times, build image URL size suffixes and write bitmaps to
 * external storage. saveImage loads a remote image with Picasso into one shared SavingTarget. When
 * the bitmap arrives, the target asks its ActivityBase for write permission, writes a JPEG under
 * the huawo folder through saveDrawing, inserts the image into the media store and reports to the
 * callback. saveNewDrawing and saveDrawing both end in saveDrawingWithFormat, which names each
 * file after the current millisecond.
 */
package cn.com.milera.huawo.util;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.com.milera.huawo.gui.activity.ActivityBase;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Miscellaneous {

    /**
     * The single Target shared by every saveImage call; each call overwrites its context, title,
     * description and callback, so the values read on arrival are those of the latest call.
     */
    private static final SavingTarget savingTarget = new SavingTarget();

    public static String getStringCreatedAt(Date createdAt) {
        return TimeUtil.formatDistanceTime(createdAt.getTime());
    }

    /**
     * The outcome goes to callback: onSuccess after saving, or onError(500, ...) when the image
     * does not load, storage is not mounted or permission is refused.
     */
    public static void saveImage(Context context, String title, String description, String imageUrl, final GeneralCallback callback) {
        Log.d("Save", "loading");
        // The fields are set before into(), since Picasso may hand a cached bitmap to the target
        // at once.
        savingTarget.setCallback(callback);
        savingTarget.setContext(context);
        savingTarget.setDescription(description);
        savingTarget.setTitle(title);
        Picasso.with(context).load(imageUrl).into(savingTarget);
    }

    private static class SavingTarget implements Target {

        Context context;

        String title;

        String description;

        GeneralCallback callback;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setCallback(GeneralCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("Save", "permission");
            // The context is copied to a local before the field is cleared, so the permission
            // listener below keeps the copy; it must be an ActivityBase for the cast.
            final Context context = this.context;
            this.context = null;
            String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {
        ActivityBase activityBase = (ActivityBase) context;
        activityBase
                .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new ActivityBase.OnPermissionRequestedListener() {
                          @Override
                          public void onSuccess() {
                            Log.d("Saved", "saved");

                            try {
                              // The copy under huawo is best effort: if it throws, the error is
                              // printed and the media store insert and the success report still
                              // run.
                              Miscellaneous.saveDrawing(null, "photo_", bitmap);
                            } catch (Exception e) {
                              e.printStackTrace();
                            }
                            CapturePhotoUtils.insertImage(context.getContentResolver(),
                                    bitmap, SavingTarget.this.title,
                                    SavingTarget.this.description);
                            SavingTarget.this.callback.onSuccess();
                          }

                          @Override
                          public void onFailed() {
                            SavingTarget.this.callback.onError(500, "请在获取权限后再次保存", "");
                          }
                        });
      } else {
        callback.onError(500, "Save error", "");
      }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            context = null;
            callback.onError(500, "Save error", "");
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    public static String saveNewDrawing(Bitmap bitmap) throws IOException {
        return saveDrawing(null, "drawing_", bitmap);
    }

    public static String saveDrawing(String path, String name, Bitmap bitmap) throws IOException {
        return saveDrawingWithFormat(path, name, bitmap, Bitmap.CompressFormat.JPEG, "jpg");
    }

    public static String saveDrawingWithFormat(String path, String name, Bitmap bitmap, Bitmap.CompressFormat bitmapFormat, String format) throws IOException {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/huawo");
        // The huawo folder is made even when a path is given. The path is appended with no
        // separator, so it needs a leading slash: "/a" gives huawo/a.
        dir.mkdirs();
        if (path != null) {
            dir = new File(sdCard.getAbsolutePath() + "/huawo" + path);
            dir.mkdirs();
        }
        // For example, name "drawing_", 12345 ms and "jpg" give "drawing_12345.jpg"; a second save
        // in the same millisecond reopens and truncates that file.
        String filename = String.format("%s%d.%s", name, System.currentTimeMillis(), format);
        File file = new File(dir, filename);
        file.createNewFile();
        FileOutputStream ostream = new FileOutputStream(file);
        // Quality 100 is the highest setting. The finally block closes the stream even when
        // compress or flush throws, and the IOException still reaches the caller.
        try {
            bitmap.compress(bitmapFormat, 100, ostream);
            ostream.flush();
        } finally {
            ostream.close();
        }
        Log.d("Image", "Saved");
        return file.getAbsolutePath();
    }

    public static String getPictureUrlSuffix(int width, int height) {
        // For example, 310 and 414 give "@310w_414h_1o.jpg"; SavingTask appends this to image
        // URLs.
        return String.format("@%dw_%dh_1o.jpg", width, height);
    }

    public static String getRealPathFromURI(Context context, Uri contentURI) {
        // The image is decoded with a 500 by 500 request and saved as a new file. The result is
        // the path of that copy, not of the content URI, and it is empty when saving throws.
        Bitmap bm = ImageUtil.getDownsampledBitmap(context, contentURI, 500, 500);
        String path = "";
        try {
            path = FilePickUtils.saveBitMap(context, bm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("Path", path);
        return path;
    }
}
