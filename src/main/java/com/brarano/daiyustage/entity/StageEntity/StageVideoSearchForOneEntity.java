/*
 * A video list entry shared by the home and favorites lists; Serializable lets it travel in an
 * Intent to the player. Only checked can be changed. Because checked is not transient, it is
 * serialized along with the other fields.
 */
package com.brarano.daiyustage.entity.StageEntity;

import java.io.Serializable;

//视频列表项(首页和收藏),通过Intent传给播放页
public class StageVideoSearchForOneEntity implements Serializable {
    private int reid;               //视频ID
    private int fid;                //收藏ID
    private String title;
    private int duration;           //时长(秒)
    private String videoimgsrc;     //封面
    private boolean checked;        //收藏列表的选中状态,仅界面使用

    public int getReid() {
        return reid;
    }

    public int getFid() {
        return fid;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public String getVideoimgsrc() {
        return videoimgsrc;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
