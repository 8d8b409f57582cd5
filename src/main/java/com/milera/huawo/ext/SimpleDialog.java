package com.milera.huawo.ext;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Plain dialogs shown from a view of the current screen.
 */
public class SimpleDialog {

    /**
     * A message with cancel and confirm; only confirm calls onConfirm.
     */
    public static void showMessageConfirmDialog(View anchor, String title, String message, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(anchor.getContext())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", onConfirm)
                .show();
    }

}
