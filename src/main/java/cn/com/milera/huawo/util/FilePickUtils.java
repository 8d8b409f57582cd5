package cn.com.milera.huawo.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixtenor.acommon.util.IOUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FilePickUtils {

    /**
     * Writes the bitmap as a JPEG into the app's cache and returns the file's path.
     */
    public static String saveBitMap(Context context, Bitmap bitmap) throws Exception {
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IOUtil.closeQuietly(out);
        }
        return file.getAbsolutePath();
    }
}
