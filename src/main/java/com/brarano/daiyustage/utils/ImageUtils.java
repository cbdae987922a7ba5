/*
 * Binds remote images into ImageViews through xUtils3 x.image(), either plain or cropped to a
 * circle, and measures and clears the image disk cache. getCacheDir locates the directory,
 * getFolderSize sums its bytes recursively, and getFormatSize turns that count into a label.
 * clearCache drops xUtils3's memory and file caches, then deletes whatever remains under the given
 * directory.
 */
package com.brarano.daiyustage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.xutils.common.util.FileUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 图片加载(xUtils3 x.image())与图片缓存的大小、清除
 */
public class ImageUtils {

    /** xUtils3 图片磁盘缓存所在的目录名 */
    private static final String IMAGE_CACHE_DIR_NAME = "xUtils_img";

    public static void loadingImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url, new ImageOptions.Builder().setConfig(Bitmap.Config.ARGB_8888).build());
    }

    /** 圆形图片, placeholder 作为加载中与失败时的图片 */
    public static void loadingImageCircleUrl(Context context, String url, int placeholder, ImageView imageView) {
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(placeholder)
                .setFailureDrawableId(placeholder)
                .build();
        x.image().bind(imageView, url, options);
    }

    public static void loadingImageCircleUrl(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url, new ImageOptions.Builder().setCircular(true).build());
    }

    /** 图片缓存目录: 与 xUtils3 的图片磁盘缓存相同 */
    public static File getCacheDir(Context context) {
        File dir = FileUtil.getCacheDir(IMAGE_CACHE_DIR_NAME);
        // FileUtil.getCacheDir can return null. The fallback is a same-named folder under the
        // app's cache directory, which may not exist; in that case getFolderSize reports 0.
        return dir != null ? dir : new File(context.getCacheDir(), IMAGE_CACHE_DIR_NAME);
    }

    /** 目录下所有文件的字节数 */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a missing path. The length of the path itself
        // is then used, which is 0 when nothing exists there.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** 格式化大小: B / KB / MB / GB */
    public static String getFormatSize(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Sizes below 1024 are truncated to whole bytes, so 500.7 gives "500B", while 1536 gives
        // "1.50KB". DecimalFormat follows the default locale, so the decimal mark can differ.
        if (size < 1024) {
            return (long) size + "B";
        }
        double kb = size / 1024;
        if (kb < 1024) {
            return df.format(kb) + "KB";
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return df.format(mb) + "MB";
        }
        return df.format(mb / 1024) + "GB";
    }

    /** 删除缓存文件, 并清空 xUtils3 的图片缓存 */
    public static void clearCache(File dir) {
        x.image().clearMemCache();
        x.image().clearCacheFiles();
        deleteFiles(dir);
    }

    private static void deleteFiles(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are removed before their folder because File.delete fails on a
                // non-empty directory. The starting directory itself is kept, and failed deletions
                // are not reported.
                if (f.isDirectory()) {
                    deleteFiles(f);
                }
                f.delete();
            }
        }
    }
}
