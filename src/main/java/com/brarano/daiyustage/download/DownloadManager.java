/*
 * Keeps an in-memory list of video caching tasks in step with the database and with the downloads
 * xUtils runs. The constructor loads saved tasks and restarts those left waiting or loading.
 * addNewDownload rejects a duplicate URL, saves a new row and then starts the download. Each
 * download callback sets the task's state and progress, writes the row through update, notifies
 * observers and then forwards to the caller's callback.
 */
package com.brarano.daiyustage.download;

import com.brarano.daiyustage.db.DbConfig;
import com.brarano.daiyustage.utils.MyLog;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * 视频缓存管理:任务存在本地数据库,用 xUtils 下载;
 * 每次任务变化都通知观察者(Watcher)。xUtils 的回调都在主线程。
 */
public class DownloadManager extends Observable {

    /**
     * Shared list handed out by getDownloadInfoList; readers see the same objects the download
     * callbacks mutate.
     */
    private final List<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    private DbManager db;

    DownloadManager() {
        try {
            // A DbException here is only logged, which leaves the list empty; construction
            // continues.
            List<DownloadInfo> saved = getDb().findAll(DownloadInfo.class);
            if (saved != null) {
                downloadInfoList.addAll(saved);
            }
        } catch (DbException e) {
            MyLog.e("DownloadManager:load " + e);
        }
        // 上次退出时未完成的任务接着缓存(断点续传)
        for (DownloadInfo info : downloadInfoList) {
            if (info.getState() == DownloadInfo.STATE_WAITING || info.getState() == DownloadInfo.STATE_LOADING) {
                // Resumed tasks pass autoResume true and autoRename false, with a fresh
                // DownloadRequestCallBack that only logs.
                startDownload(info, true, false, new DownloadRequestCallBack());
            }
        }
    }

    public List<DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    /**
     * 添加缓存任务;该地址已在列表中则返回false
     */
    public boolean addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
                                  String title, String imageUrl, int reid, DownloadRequestCallBack callback) throws DbException {
        // The duplicate check is by exact URL. A null url never matches, so it is not rejected
        // here.
        for (DownloadInfo info : downloadInfoList) {
            if (url != null && url.equals(info.getUrl())) {
                return false;
            }
        }
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setFileName(fileName);
        info.setFileSavePath(target);
        info.setTitle(title);
        info.setImageUrl(imageUrl);
        info.setReid(reid);
        info.setState(DownloadInfo.STATE_WAITING);
        // saveBindingId stores the row and writes the generated id back into info, which later
        // update calls need to find the row.
        getDb().saveBindingId(info);
        downloadInfoList.add(info);
        notifyChange();
        startDownload(info, autoResume, autoRename, callback);
        return true;
    }

    private DbManager getDb() throws DbException {
        if (db == null) {
            db = x.getDb(DbConfig.getDaoConfig());
        }
        return db;
    }

    private void startDownload(final DownloadInfo info, boolean autoResume, boolean autoRename,
                               final DownloadRequestCallBack callback) {
        RequestParams params = new RequestParams(info.getUrl());
        params.setSaveFilePath(info.getFileSavePath());
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        // This callback runs for the whole life of the request. Every state change goes through
        // update so that the row and the observers stay in step with info.
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                info.setState(DownloadInfo.STATE_WAITING);
                update(info);
                callback.onWaiting();
            }

            @Override
            public void onStarted() {
                info.setState(DownloadInfo.STATE_LOADING);
                update(info);
                callback.onStarted();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                info.setState(DownloadInfo.STATE_LOADING);
                info.setFileLength(total);
                info.setProgress(current);
                update(info);
                callback.onLoading(total, current, isDownloading);
            }

            @Override
            public void onSuccess(File result) {
                // 自动重命名后路径可能变化
                info.setFileSavePath(result.getAbsolutePath());
                // The length is taken from the saved file, so progress equals fileLength and the
                // list shows 100 percent.
                info.setFileLength(result.length());
                info.setProgress(result.length());
                info.setState(DownloadInfo.STATE_SUCCESS);
                update(info);
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                info.setState(DownloadInfo.STATE_FAILURE);
                update(info);
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                info.setState(DownloadInfo.STATE_CANCELLED);
                update(info);
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                // Only forwarded; the task's final state was already set by onSuccess, onError or
                // onCancelled.
                callback.onFinished();
            }
        });
    }

    //保存任务并通知观察者
    private void update(DownloadInfo info) {
        try {
            // A failed write is only logged; observers are still notified either way.
            getDb().update(info);
        } catch (DbException e) {
            MyLog.e("DownloadManager:update " + e);
        }
        notifyChange();
    }

    private void notifyChange() {
        // setChanged must come first, or Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers();
    }
}
