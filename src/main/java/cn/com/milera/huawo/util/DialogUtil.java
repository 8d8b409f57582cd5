/*
 * Shows alert dialogs from the support library. The first overload only closes on OK, while the
 * second passes OK and Cancel presses to the caller's OnButtonListener.
 */
package cn.com.milera.huawo.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Message dialogs: a plain one with OK, and a confirmation with OK and Cancel.
 */
public class DialogUtil {

    /**
     * Callback for the confirmation dialog. Neither method runs when the dialog is closed without
     * a button, for example by Back or by touching outside, because no cancel listener is set.
     */
    public interface OnButtonListener {
        void onCancel();

        void onConfirm();
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showMessageDialog(Context context, String title, String message, final OnButtonListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is used without a null check, so the second overload needs
                        // a non-null listener before either button is pressed.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
