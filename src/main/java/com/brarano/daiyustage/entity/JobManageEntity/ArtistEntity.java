/*
 * One artist item in the info-management list: image, nickname, numeric id, two integer status
 * codes and a change time, each with a plain getter and setter that do no checking.
 */
package com.brarano.daiyustage.entity.JobManageEntity;

//信息管理页面艺人Item
public class ArtistEntity {

    private String headimg;
    private String nickname;
    private int arid;
    private int authoritystatus;
    private int status;

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAuthoritystatus() {
        return authoritystatus;
    }

    public void setAuthoritystatus(int authoritystatus) {
        this.authoritystatus = authoritystatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getChangetime() {
        return changetime;
    }

    public void setChangetime(long changetime) {
        this.changetime = changetime;
    }

    /**
     * Declared after its accessors, which is valid Java and does not change how they behave.
     */
    private long changetime;

    public int getArid() {
        return arid;
    }

    public void setArid(int arid) {
        this.arid = arid;
    }
}
