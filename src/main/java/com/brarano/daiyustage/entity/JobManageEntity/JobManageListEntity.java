/*
 * Top-level data for the info-management page: a jewel count, an image path and the list of
 * ArtistEntity items, exposed through plain getters and setters.
 */
package com.brarano.daiyustage.entity.JobManageEntity;

import java.util.List;

//信息管理页面ListEntity
public class JobManageListEntity {

    private int jewel;
    private String headimg;
    private List<ArtistEntity> artistarr;

    public int getJewel() {
        return jewel;
    }

    public void setJewel(int jewel) {
        this.jewel = jewel;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show in this object; it is null
     * until set.
     */
    public List<ArtistEntity> getArtistarr() {
        return artistarr;
    }

    public void setArtistarr(List<ArtistEntity> artistarr) {
        this.artistarr = artistarr;
    }
}
