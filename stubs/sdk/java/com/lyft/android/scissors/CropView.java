// Stand-in for the Scissors library's CropView (com.lyft.android.scissors): an ImageView (so an image
// loader can fill it) whose crop() returns the part of the image it shows, as a bitmap of the view's
// size. Replaces a library that is not served.
package com.lyft.android.scissors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropView extends ImageView {

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null while there is no image or the view has no size yet.
     */
    public Bitmap crop() {
        if (getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(getImageMatrix());
        getDrawable().draw(canvas);
        return bitmap;
    }
}
