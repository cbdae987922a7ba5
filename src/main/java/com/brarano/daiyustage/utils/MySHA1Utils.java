package com.brarano.daiyustage.utils;

/**
 * SHA-1 签名(与 SHA1Utils 相同)
 */
public class MySHA1Utils {

    public static String hexSha1Base(String str) {
        return SHA1Utils.hexSha1Base(str);
    }
}
