/*
 * Same choice dialog, but discarding or having no saved drawing opens the photo chooser instead of
 * the draw pad. Continue still opens the draw pad through the inherited hook.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import cn.com.milera.huawo.gui.activity.PhotoChooserActivity;

public class ShowPhotoChooserDialog extends ShowDrawPadDialog {

    /**
     * Static methods are not overridden, so this class needs its own newInstance and showDialog;
     * the parent's versions would create a plain draw-pad dialog.
     */
    static ShowPhotoChooserDialog newInstance() {
        ShowPhotoChooserDialog f = new ShowPhotoChooserDialog();
        f.setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        return f;
    }

    public static void showDialog(AppCompatActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        newInstance().show(ft, "dialog");
    }

    @Override
    protected void onDelete() {
        navigateToPhotoChooser();
    }

    @Override
    protected void onNoSavedPhoto() {
        navigateToPhotoChooser();
        Log.d("PhotoChooser", "start");
    }

    private void navigateToPhotoChooser() {
        Intent intent = new Intent(getActivity(), PhotoChooserActivity.class);
        // Request code 0, then the dialog closes, as in the draw-pad path.
        this.startActivityForResult(intent, 0);
        dismiss();
    }
}
