/*
 * Comment-editor screen for adding a comment to an existing drawing. It shows the drawing's source
 * photo and the drawing itself above the editor inherited from DrawingDetailCommentEditorActivity.
 * startIntent packs the drawing's id and both URLs as extras. onCreate reads the URLs back and
 * loads half-screen-width versions into the two image views. Whatever layout the superclass asks
 * for, setContentView always substitutes this screen's own layout.
 */
package com.milera.huawo.module.drawingdoodle.appendcomment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;

import cn.com.milera.huawo.R;

import com.ixtenor.acommon.util.ViewUtil;
import com.milera.huawo.ext.ImageUrlUtil;
import com.milera.huawo.ext.SimpleDraweeViewHelper;
import com.milera.huawo.ext.api.entity.Drawing;
import com.milera.huawo.module.drawingdetail.commenteditor.DrawingDetailCommentEditorActivity;

public class AppendCommentActivity extends DrawingDetailCommentEditorActivity {

    /**
     * The extra keys written here must match the ones read in onCreate. The id is written but is
     * not read in this class.
     */
    public static Intent startIntent(Context context, Drawing drawing) {
        Intent starter = new Intent(context, AppendCommentActivity.class);

        starter.putExtra("extra.DRAWING_ID", drawing.id);
        starter.putExtra("extra.PHOTO_URL", drawing.getPhotoUrl());
        starter.putExtra("extra.DRAWING_URL", drawing.getDrawingUrl());

        return starter;
    }

    private String mPhotoUrl;
    private String mDrawingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Either URL is null if the activity was started without the matching extra.
        mPhotoUrl = getIntent().getStringExtra("extra.PHOTO_URL");
        mDrawingUrl = getIntent().getStringExtra("extra.DRAWING_URL");

        View feedPhoto = ViewUtil.findViewByID(this, R.id.feed_photo);
        View feedDrawing = ViewUtil.findViewByID(this, R.id.feed_drawing);

        SimpleDraweeViewHelper.setImageURI(feedPhoto, ImageUrlUtil.getHalfScreenWidth3x4Image(mPhotoUrl));
        SimpleDraweeViewHelper.setImageURI(feedDrawing, ImageUrlUtil.getHalfScreenWidth3x4Image(mDrawingUrl));
    }

    /**
     * The requested layoutResID is ignored. This layout must therefore hold the views the
     * superclass looks up, as well as feed_photo and feed_drawing.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.zcool_hw_module_drawingdoodle_appendcomment_activity);
    }

    @Override
    public boolean isAutoCloseIfEmptyContent() {
        return true;
    }
}
