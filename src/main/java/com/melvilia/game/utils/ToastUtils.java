/*
 * Shows short toasts through the context returned by BoxApp.getContext(), printing any exception
 * instead of throwing it.
 */
package com.melvilia.game.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.melvilia.game.BoxApp;

public class ToastUtils {

    public static void showShort(String message) {
        try {
            // Null or empty messages show nothing.
            if (TextUtils.isEmpty(message)) {
                return;
            }
            Toast.makeText(BoxApp.getContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showShort(int errcode, String errMsg) {
        try {
            // Example: errcode 3 with errMsg "x" shows "(3)x"; a null errMsg is formatted as
            // "null".
            Toast.makeText(BoxApp.getContext(), String.format("(%d)%s", errcode, errMsg), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
