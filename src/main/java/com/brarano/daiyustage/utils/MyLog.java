/*
 * Sends info and error messages to android.util.Log; the one-argument forms call the two-argument
 * forms with the fixed tag TAG.
 */
package com.brarano.daiyustage.utils;

import android.util.Log;

/**
 * 日志输出, 消息为 null 时输出 "null"
 */
public class MyLog {

    private static final String TAG = "daiyustage";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
