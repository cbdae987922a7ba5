/*
 * Describes one video caching task, stored as a row in the xUtils downloadinfo table. Getters are
 * public but setters are package-private, so only classes in the download package, such as
 * DownloadManager, change a task. The state field holds one of the five STATE constants and moves
 * as the download callbacks fire.
 */
package com.brarano.daiyustage.download;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

//视频缓存任务,存在本地数据库,重启后仍在缓存列表
@Table(name = "downloadinfo")
public class DownloadInfo {
    /**
     * These values are persisted in the state column, so renumbering them would misread rows saved
     * earlier.
     */
    public static final int STATE_WAITING = 0;     //等待
    public static final int STATE_LOADING = 1;     //缓存中
    public static final int STATE_SUCCESS = 2;     //已完成
    public static final int STATE_FAILURE = 3;     //失败
    public static final int STATE_CANCELLED = 4;   //已取消

    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "url")
    private String url;             //视频地址
    @Column(name = "fileSavePath")
    private String fileSavePath;    //本地保存路径
    @Column(name = "fileName")
    private String fileName;
    @Column(name = "title")
    private String title;
    @Column(name = "imageUrl")
    private String imageUrl;        //封面
    @Column(name = "reid")
    private int reid;               //视频ID
    @Column(name = "state")
    private int state;
    /**
     * Together with fileLength this drives the list's percentage, which is computed only when
     * fileLength is positive. On success both are set to the saved file's size.
     */
    @Column(name = "progress")
    private long progress;          //已下载字节数
    @Column(name = "fileLength")
    private long fileLength;        //总字节数,未知时为0或-1

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    void setReid(int reid) {
        this.reid = reid;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public long getProgress() {
        return progress;
    }

    void setProgress(long progress) {
        this.progress = progress;
    }

    public long getFileLength() {
        return fileLength;
    }

    void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }
}
