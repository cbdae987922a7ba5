package com.brarano.daiyustage.ui.view.player;

/**
 * Player callback that starts playback from a local path plus a video title.
 */
public interface IPlayerCacheViewCallback extends IPlayerViewCallback{

    /**
     * 获取视频源
     * @param localPath
     * @param title
     */
    void startPlay(String localPath,String title);
}
