/*
 * Formats player times from seconds and URL-encodes text as UTF-8.
 */
package com.brarano.daiyustage.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    /** 播放器时间: 秒数转 "HH:mm:ss" */
    public static String stringForTime_BVideoView(int seconds) {
        // For 3725 seconds: 3725/3600 = 1, 125/60 = 2 and 3725%60 = 5, giving "01:02:05". Hours
        // are not wrapped at 24.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** 按 UTF-8 做 URL 编码 */
    public static String codeStringToUTF8(String str) throws UnsupportedEncodingException {
        return URLEncoder.encode(str, "UTF-8");
    }
}
