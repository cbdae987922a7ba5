/*
 * Shows a short or long Toast from text or a string resource id. Each call creates and shows a new
 * Toast, so a repeated call adds another rather than updating the first.
 */
package com.brarano.daiyustage.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastHelper {

    public static void toastForShorttime(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastForShorttime(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toastForLongtime(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
