package ru.pelvaFen.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog with a message, shown and dismissed by the screen that holds the helper.
 */
public class ProgressDialogHelper {

    private ProgressDialog mDialog;

    public void show(Context context, String message, boolean cancelable) {
        dismiss();
        mDialog = ProgressDialog.show(context, null, message, true, cancelable);
    }

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
