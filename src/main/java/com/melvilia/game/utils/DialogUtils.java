/*
 * Shows and dismisses dialogs, and catches and prints any exception. show is skipped when either
 * argument is null or the activity is finishing or destroyed, because by then the dialog's window
 * can no longer be added.
 */
package com.melvilia.game.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {

    public static void showDialogSafely(Activity activity, Dialog dialog) {
        try {
            if (activity != null && dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
