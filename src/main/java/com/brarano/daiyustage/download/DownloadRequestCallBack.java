/*
 * Default progress callback for video downloads: each stage is written to the log with MyLog and
 * nothing else happens. DownloadManager calls it after it has already updated the task, so a
 * subclass can override single stages for extra work.
 */
package com.brarano.daiyustage.download;

import com.brarano.daiyustage.utils.MyLog;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 视频缓存的回调,只记录日志;列表的刷新走DownloadManager的观察者(Watcher)
 */
public class DownloadRequestCallBack implements Callback.ProgressCallback<File> {

    public DownloadRequestCallBack() {
    }

    @Override
    public void onWaiting() {
        MyLog.i("download:onWaiting");
    }

    @Override
    public void onStarted() {
        MyLog.i("download:onStarted");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        // Logs bytes done over total, for example 512/2048; total can be 0 or -1 when the length
        // is unknown.
        MyLog.i("download:onLoading " + current + "/" + total);
    }

    @Override
    public void onSuccess(File result) {
        MyLog.i("download:onSuccess " + result.getAbsolutePath());
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        MyLog.e("download:onError " + ex);
    }

    @Override
    public void onCancelled(CancelledException cex) {
        MyLog.i("download:onCancelled");
    }

    @Override
    public void onFinished() {
        MyLog.i("download:onFinished");
    }
}
