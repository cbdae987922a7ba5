/*
 * Formats a millisecond timestamp string in the device's default time zone; a null or non-numeric
 * string throws NumberFormatException.
 */
package com.brarano.daiyustage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间戳格式化
 */
public class TimeParser {

    /** 毫秒时间戳字符串转 "yyyy-MM-dd HH:mm" */
    public static String getStrTimeAllOne(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(millis)));
    }
}
