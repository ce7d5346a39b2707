/*
 * Keeps at most one loading dialog in a static field: each show dismisses the previous dialog
 * before creating a new, cancelable one, and hide dismisses it and clears the field.
 */
package com.melvilia.game.utils;

import android.app.Activity;

public class LoadingUtils {
    private static LoadingDialog progressDialog;

    public static void showLoading(Activity activity) {
        showLoading(activity, "正在加载");
    }

    public static void showLoading(Activity activity, String message) {
        DialogUtils.dismissDialogSafely(progressDialog);

        progressDialog = new LoadingDialog(activity);
        progressDialog.setCancelable(true);
        DialogUtils.showDialogSafely(activity, progressDialog);
    }

    public static void hideLoading() {
        DialogUtils.dismissDialogSafely(progressDialog);
        progressDialog = null;
    }
}
