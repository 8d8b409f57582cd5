package cn.com.milera.huawo.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Puts an image into the phone's gallery.
 */
public class CapturePhotoUtils {

    /**
     * @return the content url of the new image, or null if it could not be stored
     */
    public static String insertImage(ContentResolver contentResolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(contentResolver, bitmap, title, description);
    }
}
