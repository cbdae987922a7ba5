/*
 * Renders a second count as a clock string, dropping the hour field below one hour.
 */
package com.brarano.daiyustage.utils;

import java.util.Locale;

/**
 * 时长格式化
 */
public class TimeFormUtils {

    /** 秒数转 "mm:ss", 满一小时为 "HH:mm:ss" */
    public static String secToTime(int seconds) {
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        // For example, 3545 gives "59:05" and 3600 gives "01:00:00".
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.US, "%02d:%02d", minute, second);
    }
}
