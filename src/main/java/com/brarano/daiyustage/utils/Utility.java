/*
 * Reports whether an active network is connected and shows short toasts through ToastHelper.
 * getActiveNetworkInfo returns null when no network is active, which yields false.
 */
package com.brarano.daiyustage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态等工具
 */
public class Utility {

    /** 当前是否有已连接的网络 */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String text) {
        ToastHelper.toastForShorttime(context, text);
    }
}
