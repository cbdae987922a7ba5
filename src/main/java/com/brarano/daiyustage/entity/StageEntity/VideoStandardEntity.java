/*
 * Video detail data: id, title, description, cover and three stream addresses, one per quality
 * plus the original. An empty 720P or 480P address means that quality is not offered. All fields
 * are read-only through getters.
 */
package com.brarano.daiyustage.entity.StageEntity;

//视频详情
public class VideoStandardEntity {
    private int reid;               //视频ID
    private String title;
    private String about;           //简介
    private String videosrc;        //原画地址,也用作分享地址
    private String video720;        //720P地址,为空则不提供
    private String video480;        //480P地址,为空则不提供
    private String videoimgsrc;     //封面

    public int getReid() {
        return reid;
    }

    public String getTitle() {
        return title;
    }

    public String getAbout() {
        return about;
    }

    public String getVideosrc() {
        return videosrc;
    }

    public String getVideo720() {
        return video720;
    }

    public String getVideo480() {
        return video480;
    }

    public String getVideoimgsrc() {
        return videoimgsrc;
    }
}
