package com.brarano.daiyustage.ui.view.player;

import com.brarano.daiyustage.entity.StageEntity.VideoStandardEntity;

public interface IPlayerVODViewCallback extends IPlayerViewCallback{

    /**
     * 获取视频源
     * @param videoEntity
     */
    void startPlay(VideoStandardEntity videoEntity);

    /**
     * Switches bit rate to the source at videoUrl.
     */
    void switchBitrate(EBitRateType eBitRateType,String videoUrl);

}
