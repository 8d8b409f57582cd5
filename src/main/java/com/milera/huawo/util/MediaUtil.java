/*
 * Saves images into the public picture or DCIM directory and registers them with the media store.
 * It also decodes image bytes into upright RGB565 bitmaps using their EXIF rotation, and scans
 * external image media into ImageInfos grouped by bucket. Both save methods create a new file and
 * write it. They keep the file only on success, by clearing the local reference so the finally
 * block's delete skips it; on any failure they return null.
 */
package com.milera.huawo.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixtenor.acommon.AppContext;
import com.ixtenor.acommon.lang.Available;
import com.ixtenor.acommon.lang.CommonLog;
import com.ixtenor.acommon.lang.ThreadPool;
import com.ixtenor.acommon.util.AvailableUtil;
import com.ixtenor.acommon.util.FileUtil;
import com.ixtenor.acommon.util.IOUtil;
import com.ixtenor.acommon.util.SystemUtil;
import com.ixtenor.icamera.ExifUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaUtil {

    /**
     * FIXME 确定图片格式，总是按照 jpg 格式处理
     *
     * @return null if save failed
     */
    public static String saveImageToMedia(Bitmap bitmap) {
        // Returns the absolute path of the saved JPEG, or null on failure; a Throwable is logged
        // and not rethrown.
        String result = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            File dir = FileUtil.getPublicPictureDir();
            if (dir == null) {
                CommonLog.e("MediaUtil#saveImageToMedia fail to get public picture dir");
                new RuntimeException().printStackTrace();
                return null;
            }

            // A new file with prefix huawo and suffix .jpg is created before writing, so a failed
            // write leaves a file that the finally block must delete.
            file = FileUtil.createNewTmpFileQuietly("huawo", ".jpg", dir);
            if (file == null) {
                CommonLog.e("MediaUtil#saveImageToMedia fail to create tmp file to save image");
                new RuntimeException().printStackTrace();
                return null;
            }

            fileOutputStream = new FileOutputStream(file);
            // 100 is the highest JPEG quality. If compress returns false, file stays set and the
            // partial file is deleted in the finally block.
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            if (!success) {
                return null;
            }

            // 保存成功，不删除文件
            File imageFile = file;
            // Clearing file hands ownership to imageFile, so the delete in the finally block gets
            // null instead of the saved image.
            file = null;

            SystemUtil.addToMediaStore(imageFile);

            result = imageFile.getAbsolutePath();
        } catch (Throwable e) {
            CommonLog.e("MediaUtil#saveImageToMedia fail save image to media");
            e.printStackTrace();
        } finally {
            FileUtil.deleteFileQuietly(file);
            IOUtil.closeQuietly(fileOutputStream);
        }
        return result;
    }

    public static void saveJpegImageToMediaAsync(final byte[] data) {
        // Runs the save on the shared thread pool and discards the resulting path. The array is
        // captured by reference, so changes made to it before the task runs are written.
        ThreadPool.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveJpegImageToMedia(data);
            }
        });
    }

    public static String saveJpegImageToMedia(byte[] data) {
        String result = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            File dir = FileUtil.getPublicDCIMDir();
            if (dir == null) {
                CommonLog.e("MediaUtil#saveJpegImageToMedia fail to get public dcim dir");
                new RuntimeException().printStackTrace();
                return null;
            }

            file = FileUtil.createNewTmpFileQuietly("huawo", ".jpg", dir);
            if (file == null) {
                CommonLog.e("MediaUtil#saveJpegImageToMedia fail to create tmp file to save image");
                new RuntimeException().printStackTrace();
                return null;
            }

            fileOutputStream = new FileOutputStream(file);

            Available always = AvailableUtil.always();
            // The bytes are written unchanged, so data must already be JPEG-encoded. An empty
            // array copies 0 bytes and is treated as a failure, which deletes the new file.
            long copyCount = IOUtil.copy(data, fileOutputStream, always, null);
            if (copyCount <= 0) {
                return null;
            }

            // 保存成功，不删除文件
            File imageFile = file;
            file = null;

            SystemUtil.addToMediaStore(imageFile);

            result = imageFile.getAbsolutePath();
        } catch (Throwable e) {
            CommonLog.e("MediaUtil#saveJpegImageToMedia fail to save jpeg image to media");
            e.printStackTrace();
        } finally {
            FileUtil.deleteFileQuietly(file);
            IOUtil.closeQuietly(fileOutputStream);
        }
        return result;
    }

    /**
     * 图片解码为 RGB565 格式的 bitmap, 返回被解码的 bitmap 的方向是正确的。
     *
     * FIXME 图片解码时出现 Exception 的处理
     */
    public static Bitmap decodeWith565(byte[] imageData) {
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // A null imageData throws here and, like any decode error, is caught, so the method
            // returns null; undecodable bytes give a null tmp and also return null.
            Bitmap tmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
            if (tmp != null) {
                // The rotation comes from the EXIF data of the same bytes, which makes the
                // returned bitmap upright.
                int rotation = ExifUtil.getRotation(imageData);
                result = rotationBitmap(tmp, rotation);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap rotationBitmap(Bitmap src, int angle) {
        if (src == null) {
            return null;
        }
        // Only exactly 90, 180 and 270 rotate; 0 or any other angle, e.g. -90 or 45, returns src
        // itself. When rotating, a new filtered bitmap is created and src is left unrecycled.
        switch (angle) {
            case 90:
            case 180:
            case 270:
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }
        return src;
    }

    public static ImageInfos queryImageMedia(Available available) {
        ImageInfos imageInfos = new ImageInfos();
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // The token is checked once before the query and again on every row. Any Throwable,
            // such as one from these checks, ends the scan, and the partly filled imageInfos is
            // returned.
            AvailableUtil.mustAvailable(available);
            cursor = AppContext.getContext().getContentResolver().query(queryUri, null, null, null, null, null);

            if (cursor == null) {
                return imageInfos;
            }

            if (!cursor.moveToFirst()) {
                return imageInfos;
            }

            int indexData = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int indexMimeType = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
            int indexBucketDisplayName = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            while (!cursor.isAfterLast()) {
                AvailableUtil.mustAvailable(available);

                // Rows missing a MIME type, file path or bucket name are skipped. Each skip must
                // advance the cursor itself, or the loop would read the same row again.
                String mimeType = cursor.getString(indexMimeType);
                if (TextUtils.isEmpty(mimeType)) {
                    cursor.moveToNext();
                    continue;
                }

                String data = cursor.getString(indexData);
                if (TextUtils.isEmpty(data)) {
                    cursor.moveToNext();
                    continue;
                }

                String bucketDisplayName = cursor.getString(indexBucketDisplayName);
                if (TextUtils.isEmpty(bucketDisplayName)) {
                    cursor.moveToNext();
                    continue;
                }

                imageInfos.addData(new ImageInfo(bucketDisplayName, data));

                cursor.moveToNext();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return imageInfos;
    }

    public static class ImageInfo {
        public final String bucket;
        public final String data;

        public ImageInfo(String bucket, String data) {
            this.bucket = bucket;
            this.data = data;
        }
    }

    public static class ImageInfos {
        private final List<ImageInfo> mAll = new ArrayList<>();
        /**
         * Maps each bucket name to its images, holding the same ImageInfo objects as mAll.
         */
        private final Map<String, List<ImageInfo>> mAllMap = new HashMap<>();

        @NonNull
        public List<ImageInfo> getAll() {
            // Returns the internal list itself, so changes callers make alter this collection.
            return mAll;
        }

        @NonNull
        public List<ImageInfo> getImageInfo(String key) {
            // An unknown bucket yields a new empty list that is never stored, so adding to it
            // changes nothing here.
            List<ImageInfo> list = mAllMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }

        public List<String> getBuckets() {
            // A copy of the keys in HashMap iteration order, which is not sorted.
            return new ArrayList<>(mAllMap.keySet());
        }

        public void addData(ImageInfo imageInfo) {
            if (imageInfo == null || TextUtils.isEmpty(imageInfo.bucket) || TextUtils.isEmpty(imageInfo.data)) {
                return;
            }

            List<ImageInfo> list = mAllMap.get(imageInfo.bucket);
            if (list == null) {
                list = new ArrayList<>();
                mAllMap.put(imageInfo.bucket, list);
            }
            // Inserting at index 0 reverses cursor order: rows A, B, C make getAll return C, B, A,
            // and each bucket list is reversed the same way.
            list.add(0, imageInfo);
            mAll.add(0, imageInfo);
        }
    }

}
