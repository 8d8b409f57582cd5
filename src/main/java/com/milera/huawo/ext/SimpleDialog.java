package com.milera.huawo.ext;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * Small dialogs shown over the screen that holds the anchor view.
 */
public class SimpleDialog {

    /**
     * Title, message, 取消 and 确定; only 确定 calls onConfirm.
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
