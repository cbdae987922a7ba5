package com.brarano.daiyustage.ui.view.player;

/**
 * Playback actions shared by the cache and VOD player callbacks.
 */
public interface IPlayerViewCallback {

    /**
     * 停止播放
     */
    void pause();

    /**
     * 重新开始
     */
    void restart();

    /**
     * 播放进度跳转到正确位置
     * @param seek
     */
    void seekToPlay(long seek);

    /**
     * 销毁
     */
    void destroy();

    /**
     * 设置画面大小比例
     * @param ratioType
     */
    void setVideoCanvasRatio(int ratioType);
}
