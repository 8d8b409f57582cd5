/*
 * Loads an image from a content Uri at a reduced size by decoding it twice: first only its bounds,
 * then its pixels at a power-of-two sample size.
 */
package cn.com.milera.huawo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixtenor.acommon.util.IOUtil;

import java.io.InputStream;

public class ImageUtil {

    /**
     * Decodes the image at uri halved as often as it stays at least width x height; null if it
     * cannot be read.
     */
    public static Bitmap getDownsampledBitmap(Context context, Uri uri, int width, int height) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills in outWidth and outHeight without allocating pixels. The
            // stream is used up by it, so a new one is opened for the second decode.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IOUtil.closeQuietly(in);

            int sampleSize = 1;
            // Example: a 4000x3000 image with a target of 1000x700 passes at 2000x1500 and at
            // 1000x750, then fails at 500x375, so sampleSize ends at 4. If the bounds could not be
            // read, the loop does not run and sampleSize stays 1.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.closeQuietly(in);
        }
    }
}
