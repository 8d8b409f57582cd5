/*
 * Drives a slide-up bottom action menu for one Drawing by wiring each button in a supplied dialog
 * view to an abstract callback that a subclass implements. The constructor looks up the buttons
 * and attaches listeners that pass the current drawing field to the callbacks. It also shows one
 * combined save button in place of the two separate ones. Callers set the drawing and the
 * ownership and photo-only or drawing-only flags, then call popupMenu to animate the view in. The
 * flag setters change button visibility directly, so the last one called decides what shows.
 */
package cn.com.milera.huawo.gui.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.model.Drawing;

public abstract class BottomPopUpMenu {
    /**
     * Root of the menu; its visibility is what isVisible reports and what both slide-out paths set
     * to GONE.
     */
    private View bottomDialog;
    View shareButton;
    View saveDrawingButton;
    View savePhotoButton;
    View reportPhotoButton;
    View reportDrawingButton;
    View cancelButton;
    View deleteDrawingButton;
    View deletePhotoButton;

    private View mSavePhotoAndDrawing;
    /**
     * Read when a button is clicked, not when the listener is built, so setDrawing after
     * construction still reaches every callback; a null here is passed straight to them.
     */
    public Drawing drawing;
    /**
     * isMyPhoto and isMyDrawing are stored so setIsPhotoOnly and setIsDrawingOnly can reapply the
     * delete-or-report choice. Set them before calling those methods, since the stored value is
     * what gets reused.
     */
    boolean isMyPhoto = false;
    boolean isMyDrawing = false;
    boolean isPhotoOnly = false;
    boolean isDrawingOnly = false;
    Context context;

    /**
     * Every id looked up here must exist in the dialog layout, since each result is dereferenced
     * at once to attach a listener.
     */
    public BottomPopUpMenu(Context context, View dialog) {
        super();
        this.context = context;
        bottomDialog = dialog;
        shareButton = dialog.findViewById(R.id.button_share);
        saveDrawingButton = dialog.findViewById(R.id.button_save_drawing);
        savePhotoButton = dialog.findViewById(R.id.button_save_photo);
        reportPhotoButton = dialog.findViewById(R.id.button_report_photo);
        reportDrawingButton = dialog.findViewById(R.id.button_report_drawing);
        cancelButton = dialog.findViewById(R.id.button_cancel);
        deleteDrawingButton = dialog.findViewById(R.id.button_delete_drawing);
        deletePhotoButton = dialog.findViewById(R.id.button_delete_photo);
        // Share is the only action that leaves the menu open after its callback; the other action
        // buttons slide it out.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(drawing);
            }
        });

        saveDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveDrawingClicked(drawing);
                hideMenu();
            }
        });

        savePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSavePhotoClicked(drawing);
                hideMenu();
            }
        });

        reportPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportPhotoClicked(drawing);
                hideMenu();
            }
        });

        reportDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReportDrawingClicked(drawing);
                hideMenu();
            }
        });

        deleteDrawingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteDrawingClicked(drawing);
                hideMenu();
            }
        });

        deletePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePhotoClicked(drawing);
                hideMenu();
            }
        });

        // The combined save button is the default; setIsPhotoOnly or setIsDrawingOnly with true
        // hides it and shows the matching single save button.
        mSavePhotoAndDrawing = dialog.findViewById(R.id.button_save_photo_and_drawing);
        //隐藏两个保存按钮
        saveDrawingButton.setVisibility(View.GONE);
        savePhotoButton.setVisibility(View.GONE);
        mSavePhotoAndDrawing.setVisibility(View.VISIBLE);
        mSavePhotoAndDrawing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSavePhotoAndDrawingClicked(drawing);
                hideMenu();
            }
        });
    }

    /**
     * Only stores and logs; no button visibility depends on the drawing, so the flag setters must
     * be called separately.
     */
    public void setDrawing(Drawing newDrawing) {
        drawing = newDrawing;
        if (drawing != null) {
            Log.d("CurrentDrawing", drawing.toString());
        }
    }

    public void setIsMyDrawing(boolean isMine) {
        isMyDrawing = isMine;
        if (isMine) {
            deleteDrawingButton.setVisibility(View.VISIBLE);
            reportDrawingButton.setVisibility(View.GONE);
        } else {
            deleteDrawingButton.setVisibility(View.GONE);
            reportDrawingButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True shows only photo actions; false changes nothing here and only reapplies the stored
     * isMyPhoto, so it does not restore buttons hidden by an earlier true call. Example: with
     * isMyPhoto true, setIsPhotoOnly(true) ends with delete photo visible and report photo gone.
     */
    public void setIsPhotoOnly(boolean isphotoonly) {
        isPhotoOnly = isphotoonly;
        if (isphotoonly) {
            deleteDrawingButton.setVisibility(View.GONE);
            reportDrawingButton.setVisibility(View.GONE);
            saveDrawingButton.setVisibility(View.GONE);
            deletePhotoButton.setVisibility(View.VISIBLE);
            reportPhotoButton.setVisibility(View.VISIBLE);
            savePhotoButton.setVisibility(View.VISIBLE);
            mSavePhotoAndDrawing.setVisibility(View.GONE);
        }
        // Runs after the block above so the ownership flag has the last word over the report and
        // delete photo buttons just made visible.
        setIsMyPhoto(isMyPhoto);
    }

    /**
     * Mirror of setIsPhotoOnly for drawing actions; the closing setIsMyDrawing call leaves exactly
     * one of delete or report drawing visible.
     */
    public void setIsDrawingOnly(boolean isdrawingonly) {
        isDrawingOnly = isdrawingonly;
        if (isdrawingonly) {
            deletePhotoButton.setVisibility(View.GONE);
            reportPhotoButton.setVisibility(View.GONE);
            savePhotoButton.setVisibility(View.GONE);
            deleteDrawingButton.setVisibility(View.VISIBLE);
            reportDrawingButton.setVisibility(View.VISIBLE);
            saveDrawingButton.setVisibility(View.VISIBLE);
            mSavePhotoAndDrawing.setVisibility(View.GONE);
        }
        setIsMyDrawing(isMyDrawing);
    }

    /**
     * Does not consult isPhotoOnly or isDrawingOnly, so calling it alone can show a photo button
     * on a drawing-only menu.
     */
    public void setIsMyPhoto(boolean isMine) {
        isMyPhoto = isMine;
        if (isMine) {
            deletePhotoButton.setVisibility(View.VISIBLE);
            reportPhotoButton.setVisibility(View.GONE);
        } else {
            deletePhotoButton.setVisibility(View.GONE);
            reportPhotoButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The backdrop and cancel listeners are set again on every call, replacing earlier ones; only
     * cancel also notifies the subclass through onCancelClicked.
     */
    public void popupMenu() {
        Log.d("Popup", "Popup menu");
        animateShowDialog();
        bottomDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMenu();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMenu();
                onCancelClicked();
            }
        });
    }

    /**
     * Visibility becomes VISIBLE right after the animation starts, so isVisible reports true from
     * the first frame.
     */
    private void animateShowDialog() {
        Animation bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_in_bottom);
        bottomDialog.startAnimation(bottomUp);
        bottomDialog.setVisibility(View.VISIBLE);
    }

    /**
     * The view is set to GONE only in onAnimationEnd, so isVisible keeps returning true while it
     * slides out.
     */
    public void hideMenu() {
        Animation bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_out_bottom);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomDialog.startAnimation(bottomUp);
    }

    /**
     * Behaves the same as hideMenu; the backdrop and cancel button use this one, while action
     * buttons use hideMenu.
     */
    public void cancelMenu() {
        Animation bottomUp = AnimationUtils.loadAnimation(context,
                R.anim.abc_slide_out_bottom);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomDialog.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomDialog.startAnimation(bottomUp);
    }

    public boolean isVisible() {
        return bottomDialog.getVisibility() == View.VISIBLE;
    }

    public abstract void onShareClicked(Drawing drawing);

    public abstract void onSavePhotoClicked(Drawing drawing);

    public abstract void onReportPhotoClicked(Drawing drawing);

    public abstract void onSaveDrawingClicked(Drawing drawing);

    public abstract void onReportDrawingClicked(Drawing drawing);

    public abstract void onDeleteDrawingClicked(Drawing drawing);

    public abstract void onDeletePhotoClicked(Drawing drawing);

    public abstract void onCancelClicked();

    public abstract void onSavePhotoAndDrawingClicked(Drawing drawing);
}
