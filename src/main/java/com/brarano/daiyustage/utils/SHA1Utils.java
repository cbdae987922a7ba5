/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and spells the 20-byte digest as 40 lowercase hex
 * characters; a null string throws NullPointerException.
 */
package com.brarano.daiyustage.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 签名
 */
public class SHA1Utils {

    /** 字符串 UTF-8 字节的 SHA-1, 小写十六进制 */
    public static String hexSha1Base(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff reads the byte as unsigned, so -1 becomes 255 and prints "ff". %02x
                // pads, so 10 prints "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // 每个 Java 平台都必须提供 SHA-1
            throw new IllegalStateException(e);
        }
    }
}
