/*
 * Creates one DownloadManager on the first call and returns that same object afterwards;
 * synchronized stops two concurrent first calls from building two. The context argument is not
 * used.
 */
package com.brarano.daiyustage.download;

import android.content.Context;

/**
 * 持有进程内唯一的视频缓存管理器
 */
public class DownloadService {
    private static DownloadManager downloadManager;

    private DownloadService() {
    }

    /**
     * appContext 只为调用方统一;数据库和网络都走 xUtils,它在 MyApplication 中已用应用初始化
     */
    public static synchronized DownloadManager getDownloadManager(Context appContext) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager();
        }
        return downloadManager;
    }
}
