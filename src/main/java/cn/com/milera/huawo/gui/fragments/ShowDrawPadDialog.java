/*
 * Fullscreen translucent dialog shown before drawing when the application's DataManager holds a
 * temporary saved drawing. Continue opens the draw pad, discard removes the temporary bitmap and
 * then opens the draw pad, and cancel only closes the dialog. When nothing is saved, onCreate
 * skips the choice and opens the draw pad at once. The three protected hooks are the points where
 * a subclass sends each choice elsewhere.
 */
package cn.com.milera.huawo.gui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.milera.huawo.R;
import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.gui.activity.DrawpadActivity;

public class ShowDrawPadDialog extends DialogFragment {

    DataManager dataManager;

    static ShowDrawPadDialog newInstance() {
        // STYLE_NO_FRAME with a translucent fullscreen theme lets the layout cover the screen
        // above the caller.
        ShowDrawPadDialog f = new ShowDrawPadDialog();
        f.setStyle(DialogFragment.STYLE_NO_FRAME,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        return f;
    }

    public static void showDialog(AppCompatActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Adds and commits the dialog through show() under the tag "dialog".
        newInstance().show(ft, "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Requires the application object to be a DataManager; otherwise the cast throws.
        dataManager = (DataManager) getActivity().getApplicationContext();
        if (!dataManager.hasTemporarySavedDrawing()) {
            onNoSavedPhoto();
        }
    }

    private void navigateToDrawPad() {
        Intent intent = new Intent(getActivity(), DrawpadActivity.class);
        // Starts for result from this fragment with code 0, then closes the dialog.
        this.startActivityForResult(intent, 0);
        dismiss();
    }

    protected void onDelete() {
        navigateToDrawPad();
    }

    protected void onContinue() {
        navigateToDrawPad();
    }

    protected void onNoSavedPhoto() {
        navigateToDrawPad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_drawpad_dialog, container, false);
        v.findViewById(R.id.button_continue_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinue();
            }
        });

        v.findViewById(R.id.button_discard_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved bitmap is removed before onDelete, so the next screen starts without
                // it.
                dataManager.removeTemporaryBitmap();
                onDelete();
            }
        });

        v.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return v;
    }
}
