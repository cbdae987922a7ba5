/*
 * Encodes a Bitmap into bytes for a share thumbnail, trying PNG first and then lossier JPEG while
 * the result exceeds THUMB_MAX_BYTES.
 */
package com.brarano.daiyustage.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的缩略图
 */
public class WXUtil {

    /** 微信缩略图 thumbData 的上限 */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    /** 压缩为 PNG, 超过 32KB 时改用 JPEG 并逐步降低质量 */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        int quality = 90;
        // JPEG is tried at quality 90, 80, down to 10, at most nine times, stopping at the first
        // result within 32768 bytes. After quality 10 the last JPEG is returned even if it is
        // still larger.
        while (out.size() > THUMB_MAX_BYTES && quality > 0) {
            out.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 10;
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
