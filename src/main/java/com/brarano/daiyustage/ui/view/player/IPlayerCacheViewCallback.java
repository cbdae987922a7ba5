package com.brarano.daiyustage.ui.view.player;

/**
 * Player callback that starts playback from a local path plus a video reference.
 */
public interface IPlayerCacheViewCallback extends IPlayerViewCallback{

    /**
     * 获取视频源
     * @param localPath
     * @param videoRef
     */
    void startPlay(String localPath,String videoRef);
}
