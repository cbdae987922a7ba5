/*
 * Plain data holder for one label record, with six fields and a getter and setter for each, and no
 * checks or other logic; StageLabelListEntity keeps these in a list.
 */
package com.brarano.daiyustage.entity.StageEntity;

public class StageLabelEntity {
    /**
     * The int fields read 0 and the String fields read null until their setters are called.
     */
    private int laid;
    private String name;
    private String imgsrc;
    private String pitchimgsrc;
    private int isrecommend;
    private int redateline;

    public int getLaid() {
        return laid;
    }

    public void setLaid(int laid) {
        this.laid = laid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getPitchimgsrc() {
        return pitchimgsrc;
    }

    public void setPitchimgsrc(String pitchimgsrc) {
        this.pitchimgsrc = pitchimgsrc;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getRedateline() {
        return redateline;
    }

    public void setRedateline(int redateline) {
        this.redateline = redateline;
    }
}
