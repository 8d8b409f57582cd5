/*
 * A Picasso transformation that mirrors the loaded bitmap and hands back the mirrored copy.
 */
package cn.com.milera.huawo.tools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

/**
 * Flips an image left to right, as a front camera shows it.
 */
public class MirrorTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Matrix matrix = new Matrix();
        // An x scale of -1 mirrors around x = 0, and createBitmap shifts the result back into the
        // bitmap's own bounds.
        matrix.preScale(-1, 1);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // Picasso expects a replaced source to be recycled, but the source must stay alive when
        // createBitmap returns it unchanged.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "mirror";
    }
}
