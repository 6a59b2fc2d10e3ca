package com.priralio.tanshu.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Shows and closes a single loading dialog.
 */
public class LoadDialogUtils {

    /**
     * The dialog shown last, or null once it has been closed.
     */
    private static Dialog mLoadingDialog;

    private LoadDialogUtils() {
    }

    /**
     * Does nothing while a loading dialog is already showing.
     */
    public static void showLoadingDialog(Context context) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        mLoadingDialog = dialog;
    }

    /**
     * Dismisses the dialog if it is showing and forgets it.
     */
    public static void closeDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }
}
