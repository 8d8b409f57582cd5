/*
 * Provides a drawing pad over a photo: the user sets brush size, opacity and color, draws on a
 * SurfaceCanvasView, can flip between the drawing and the photo, and on confirmation saves the
 * canvas to a file and hands it to the presenter. The activity implements DrawPadView, so
 * DrawPadPresenterImpl works with it through the view methods it overrides, such as setPhoto,
 * setBitmap, navigateToPublishPreview and showCancelDialog. The fields brushSize, opacity and
 * currentColor are shared state: the pickers write them, and setSampleDotView, the canvas and the
 * color button read them. currentBitmapFile carries the saved file path from the save step to the
 * upload that runs when the preview screen returns.
 */
package cn.com.milera.huawo.gui.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.widget.ColorDotView;
import cn.com.milera.huawo.gui.widget.RangePickBar;
import cn.com.milera.huawo.gui.widget.SurfaceCanvasView;
import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.presenter.DrawpadPresenter;
import cn.com.milera.huawo.presenter.PresenterBase;
import cn.com.milera.huawo.presenter.impl.DrawPadPresenterImpl;
import cn.com.milera.huawo.util.DialogUtil;
import cn.com.milera.huawo.util.Miscellaneous;
import cn.com.milera.huawo.viewmodel.DrawPadView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;

public class DrawpadActivity extends ActivityBase implements DrawPadView {
    /**
     * Brush size is computed as range * maxBrushSize + initialBrushSize, so a picked range of 0.5
     * gives 0.5 * 100 + 1 = 51.
     */
    int maxBrushSize = 100;
    int initialBrushSize = 1;
    /**
     * Starting stroke width, pushed to the canvas in initializeView before any pick happens.
     */
    int brushSize = 10;
    /**
     * Alpha in 0..255; the opacity bar is placed at its maximum in initializeView to match this
     * starting value.
     */
    int opacity = 255;
    int currentColor = Color.parseColor("#000000");

    /**
     * True while the canvas is shown and false while the full photo is shown; swapPhotoWithDraw
     * flips it, and setPhoto loads the photo thumbnail into the preview only while it is true.
     */
    boolean isDrawing = true;

    Photo currentPhoto;
    String comment = null;

    /**
     * Written by saveBitmapAndSend and read in onActivityResult, where it is uploaded with the
     * comment from the preview screen.
     */
    String currentBitmapFile;

    @Override
    public int getMyContentViewResourceId() {
        return R.layout.activity_drawpad;
    }

    DrawpadPresenter presenter;

    /**
     * Checked in onActivityResult to recognise the return from PublishPreviewActivity.
     */
    public static final int REQUEST_PREVIEW_CODE = 43;
    private SurfaceCanvasView canvasView;

    private RangePickBar brushPickingBar;
    private RangePickBar opacityPickingBar;

    private ColorDotView sampleDotView;
    private ColorDotView colorPickerButton;

    private View colorPickerView;

    private ImageView previewView;
    private ImageView photoView;

    private View cancelButton;
    private View confirmButton;

    private View undoButton;

    private View cancelDiaglog;

    /**
     * Receives a bitmap that Picasso loads in setBitmap and draws it onto the canvas; it is kept
     * in a field because Picasso holds targets only weakly, so a local target could be collected
     * before the load ends.
     */
    private Target canvasBitmapTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Log.d("Bitmap", "bitmap loaded");
            canvasView.drawBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Asks for storage write permission, then writes the bitmap to a new file, stores its path and
     * asks the presenter to preview it; the progress shown here stays up until onActivityResult
     * hides it. An IOException hides the progress and reuses onFailed to show the failure toast.
     */
    private void saveBitmapAndSend(final Bitmap bitmap) {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new OnPermissionRequestedListener() {
            @Override
            public void onSuccess() {
                try {
                    showProgress();
                    // The path must be stored before previewDrawing, because onActivityResult
                    // later uploads currentBitmapFile.
                    currentBitmapFile = Miscellaneous.saveNewDrawing(bitmap);
                    presenter.previewDrawing(currentBitmapFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    hideProgress();
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
                showToastMessage("图片保存失败");
            }
        });
    }

    @Override
    public void initializeView(Bundle savedInstance) {

        canvasView = (SurfaceCanvasView) findViewById(R.id.canvasView);
        sampleDotView = (ColorDotView) findViewById(R.id.colorDot);
        colorPickerButton = (ColorDotView) findViewById(R.id.colorPicker_button);
        colorPickerView = findViewById(R.id.colorPicker);
        previewView = (ImageView) findViewById(R.id.picture_preview);
        photoView = (ImageView) findViewById(R.id.imageView_photo);

        cancelButton = findViewById(R.id.back);
        confirmButton = findViewById(R.id.finish);

        // Overlay that stays hidden until showCancelDialog finds a drawing; tapping the overlay or
        // the return button only hides it, while the discard and save buttons hand the decision to
        // the presenter.
        cancelDiaglog = findViewById(R.id.drawpad_cancel_dialog);
        cancelDiaglog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDiaglog.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDiaglog.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.button_discard_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.discardDrawingAndReturn();
            }
        });

        findViewById(R.id.button_save_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.saveDrawingAndReturn();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation goes through a dialog first; only onConfirm takes the current
                // canvas bitmap and starts the save.
                DialogUtil.showMessageDialog(DrawpadActivity.this, getString(R.string.app_name), getString(R.string.confirm_complete_draw), new DialogUtil.OnButtonListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        saveBitmapAndSend(canvasView.getBitmap());
                    }
                });
            }
        });

        previewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapPhotoWithDraw();
            }
        });

        // The sample dot starts with no ring; setSampleDotView adds a ring sized to the brush once
        // a bar is used.
        sampleDotView.setRingRadius(0);
        sampleDotView.setAlpha(opacity);
        sampleDotView.setFaceColor(currentColor);

        colorPickerButton.setFaceColor(currentColor);

        canvasView.setPaintStrokeWidth(brushSize);

        undoButton = findViewById(R.id.imageView_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canvasView != null) {
                    canvasView.undo();
                }
            }
        });

        // Both bars drive the same sample dot view, so each listener stops the other bar while
        // keeping the dot visible, which lets only one bar adjust at a time.
        brushPickingBar = new RangePickBar(this, findViewById(R.id.adjustingDot_brush), findViewById(R.id.adjustingBar_brush), findViewById(R.id.drawpad_sample_dot_view));
        brushPickingBar.setOnRangePickListener(new RangePickBar.OnRangePickedListener() {
            @Override
            public void onRangePicked(float range) {
                opacityPickingBar.stopPickingWithoutDisappearDot();
                brushSize = (int) (range * maxBrushSize + initialBrushSize);
                setSampleDotView();
                canvasView.setPaintStrokeWidth(brushSize);
            }
        });

        opacityPickingBar = new RangePickBar(this, findViewById(R.id.adjustingDot_opacity), findViewById(R.id.adjustingBar_opacity), findViewById(R.id.drawpad_sample_dot_view));
        // Starts at the top of the bar so the knob matches the initial opacity of 255.
        opacityPickingBar.setCurrentY(opacityPickingBar.getMaxY());
        opacityPickingBar.setOnRangePickListener(new RangePickBar.OnRangePickedListener() {
            @Override
            public void onRangePicked(float range) {
                brushPickingBar.stopPickingWithoutDisappearDot();
                // The cast truncates: range 0.5 gives 127.5, stored as 127.
                opacity = (int)(range * 255f);
                canvasView.setOpacity(opacity);
                setSampleDotView();
            }
        });

        // Closes both bars before opening the color grid so the panels do not overlap.
        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brushPickingBar.stopPicking();
                opacityPickingBar.stopPicking();
                colorPickerView.setVisibility(View.VISIBLE);
            }
        });

        // Builds the two color pages; the color click listeners set up there read canvasView and
        // colorPickerButton, which are already bound above.
        setColorPicker();

        // The presenter must exist before the draw listener below can call saveTemporaryBitmap on
        // it.
        resumePresenter();

        canvasView.setOnDrawListener(new SurfaceCanvasView.OnDrawListener() {
            @Override
            public void onCanvasUpdated() {
                // Every canvas update asks the presenter to keep a temporary copy of the bitmap.
                presenter.saveTemporaryBitmap();
            }
        });

        canvasView.addOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the canvas closes the color grid and both bars; returning false
                // reports the event as not consumed.
                colorPickerView.setVisibility(View.GONE);
                brushPickingBar.stopPicking();
                opacityPickingBar.stopPicking();
                return false;
            }
        });

        // setSampleDotView multiplies brushSize by this factor, so the sample dot matches the
        // on-screen stroke: a brush of 51 gives (int)(51 * 0.9) = 45 pixels.
        canvasView.setScaleFactor(0.9f, 0, 0);
    }

    @Override
    protected PresenterBase getPresenter() {
        return presenter;
    }

    @Override
    protected void resumePresenter() {
        // Created only once; later calls keep the same presenter.
        if(presenter == null) {
            presenter = new DrawPadPresenterImpl((DataManager)getApplicationContext(), this);
        }
    }

    /**
     * Resizes the sample dot to the scaled brush size, gives it a ring of half its width, and
     * applies the current alpha and color; when the dot has no layout params, only alpha and color
     * are updated.
     */
    void setSampleDotView() {
        ViewGroup.LayoutParams params = sampleDotView.getLayoutParams();
        if(params != null) {
            params.height = (int)(brushSize * canvasView.getScaleFactor());
            Log.d("Scale", ""+canvasView.getScaleFactor());
            params.width = params.height;
            sampleDotView.setLayoutParams(params);
            sampleDotView.setRingRadius(params.width / 2);
            sampleDotView.setRingArcWidth(1.0f);
            sampleDotView.setCircleColor(getResources().getColor(R.color.black));
        }
        sampleDotView.setAlpha(opacity);
        sampleDotView.setFaceColor(currentColor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the canvas together with the activity; onResume resumes it.
        canvasView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        canvasView.resume();
    }

    /**
     * A null photo is ignored. The thumbnail is 75 by 100 dp and is loaded only while drawing,
     * because in photo mode the preview shows the canvas instead. The full photo is requested and
     * center-cropped at window width by 4/3 of that width, for example 1080 by 1440.
     */
    @Override
    public void setPhoto(Photo photo) {
        if(photo != null) {
            currentPhoto = photo;
            if(isDrawing) {
                Picasso.with(this).load(photo.getUrl() + Miscellaneous.getPictureUrlSuffix((int)dp2px(75f), (int)dp2px(100f))).placeholder(R.drawable.photo_placeholder).into(previewView);
            }
            Picasso.with(this).load(photo.getUrl() + Miscellaneous.getPictureUrlSuffix(getWindowWidth(), getWindowWidth() * 4/3)).resize(getWindowWidth(), getWindowWidth() * 4/3)
                    .placeholder(R.drawable.photo_placeholder).centerCrop().into(photoView);
        }
    }

    /**
     * In drawing mode, shows the photo and puts a snapshot of the canvas into the preview.
     * Otherwise, shows the canvas again and reloads the photo thumbnail into the preview when a
     * photo is known.
     */
    @Override
    public void swapPhotoWithDraw() {
        if(isDrawing) {
            canvasView.setVisibility(View.INVISIBLE);
            photoView.setVisibility(View.VISIBLE);
            previewView.setImageBitmap(canvasView.getBitmap());
            isDrawing = false;
        }
        else {
            isDrawing = true;
            canvasView.setVisibility(View.VISIBLE);
            photoView.setVisibility(View.INVISIBLE);
            if(currentPhoto != null)
                Picasso.with(this).load(currentPhoto.getUrl() + Miscellaneous.getPictureUrlSuffix((int)dp2px(75f), (int)dp2px(100f))).placeholder(R.drawable.photo_placeholder).into(previewView);
        }
    }

    @Override
    public Bitmap getCurrentBitmap() {
        // Returns null when the canvas has not been bound yet.
        return canvasView != null ? canvasView.getBitmap() : null;
    }

    /**
     * Loads the file asynchronously; the bitmap reaches the canvas later through
     * canvasBitmapTarget.onBitmapLoaded.
     */
    @Override
    public void setBitmap(String bitmapPath) {
        Log.d("Bitmap", "loading bitmap");
        if(canvasView != null){
            File file = new File(bitmapPath);
            Picasso.with(this).load(file).into(canvasBitmapTarget);
        }
    }

    @Override
    public void navigateToPublishPreview() {
        Intent intent = new Intent(this, PublishPreviewActivity.class);
        startActivityForResult(intent, REQUEST_PREVIEW_CODE);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the cancel button, so a drawing is never dropped
        // without the dialog.
        showCancelDialog();
    }

    @Override
    public void showCancelDialog() {
        // With nothing drawn, the dialog is skipped and the presenter discards at once.
        if(canvasView.isSomethingDrawn()) {
            cancelDiaglog.setVisibility(View.VISIBLE);
        }
        else {
            presenter.discardDrawingAndReturn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_PREVIEW_CODE) {
            // Any result from the preview screen ends the progress started in saveBitmapAndSend;
            // only RESULT_OK reads the comment extra and uploads the saved file.
            hideProgress();
            if(resultCode == RESULT_OK) {
                Log.d("Drawpad", "Comment Done");
                comment = data.getStringExtra("comment");
                presenter.uploadDrawing(currentBitmapFile, comment);
            }
        }
    }


    /**
     * Sets up a two-page color pager, each page holding ten colors, and links the circle indicator
     * to it.
     */
    private void setColorPicker() {
        final String[] colors = {"#000000", "#ffffff", "#999999", "#ffd200", "#fffb1a", "#b66f47", "#ffc8a8", "#f0d881", "#d92f2f", "#ffe0e0"};
        final String[] secondColors = {"#ff4c62", "#e645b5", "#ba4dff", "#175fe6", "#18e0f2", "#3d933d", "#7cff81", "#29ccb6", "#4e51a0", "#b365a3" };

        ViewPager colorPickerViewPager = (ViewPager)findViewById(R.id.colorPicker_pager);
        PagerAdapter adapter = new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                // Two pages, matching the position 0 and else branches in instantiateItem.
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup collection, int position)
            {
                View view;
                if (position == 0)
                    view = getColorPickerPage(colors);
                else
                    view = getColorPickerPage(secondColors);
                collection.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup collection, int position, Object view)
            {
                collection.removeView((View) view);
            }
        };
        colorPickerViewPager.setAdapter(adapter);

        CirclePageIndicator indicator = (CirclePageIndicator)findViewById(R.id.pager_indicator);
        indicator.setViewPager(colorPickerViewPager);
    }

    /**
     * Inflates one picker page and splits the colors into two centered rows. Clicking a dot makes
     * its color current on the button and the canvas and closes the grid.
     */
    private View getColorPickerPage(String[] colors) {
        final View layoutView = getLayoutInflater().inflate(R.layout.subview_drawpad_colorpicker_layout, null);
        LinearLayout colorPickerContainer = (LinearLayout)layoutView.findViewById(R.id.colorPicker_container);
        LinearLayout layout1 = new LinearLayout(this);
        LinearLayout layout2 = new LinearLayout(this);

        layout1.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setOrientation(LinearLayout.HORIZONTAL);

        layout1.setGravity(Gravity.CENTER);
        layout2.setGravity(Gravity.CENTER);

        for(int i = 0; i < colors.length; i++) {
            View view = View.inflate(this, R.layout.list_item_color_dots, null);
            final ColorDotView colorDotView = (ColorDotView)view.findViewById(R.id.colorDot);
            colorDotView.setFaceColor(Color.parseColor(colors[i]));
            colorDotView.setRingArcWidth(dp2px(1));
            if(colorDotView.getLayoutParams() != null) {
                // The ring radius comes from the inflated layout width and is set only when the
                // dot has layout params.
                colorDotView.setRingRadius(colorDotView.getLayoutParams().width / 2);
            }
            colorDotView.setCircleColor(getResources().getColor(R.color.gray));

            // With ten colors, indices 0 to 4 fill the first row and 5 to 9 the second; an odd
            // count puts the extra color in the second row.
            if(i < colors.length / 2) {
                layout1.addView(view);
            }
            else layout2.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentColor = colorDotView.getFaceColor();
                    colorPickerButton.setFaceColor(currentColor);
                    canvasView.setPaintStrokeColor(currentColor);
                    colorPickerView.setVisibility(View.GONE);
                }
            });
        }

        colorPickerContainer.addView(layout1);
        colorPickerContainer.addView(layout2);

        // Set again each time a page is built; because setOnTouchListener replaces the previous
        // listener, only one is active, and each closes the grid and both bars.
        colorPickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                colorPickerView.setVisibility(View.GONE);
                brushPickingBar.stopPicking();
                opacityPickingBar.stopPicking();
                return false;
            }
        });
        return layoutView;
    }


}
