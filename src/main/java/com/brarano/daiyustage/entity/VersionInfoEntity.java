/*
 * Holds version info for both platforms: an Android version string and download URL, and an iOS
 * version string and download URL, each with a getter and setter that do no checks or conversion.
 */
package com.brarano.daiyustage.entity;

//检查版本信息
public class VersionInfoEntity{

    /**
     * Versions are kept as strings, so any comparison with the installed version is left to the
     * caller.
     */
    private String androidversion;//安卓版本号
    private String  androiddownload_url;//安卓应用下载连接
    private String iosversion;  //ios版本号
    private String iosdownload_url; //ios应用下载连接

    public String getAndroidversion() {
        return androidversion;
    }

    public void setAndroidversion(String androidversion) {
        this.androidversion = androidversion;
    }

    public String getAndroiddownload_url() {
        return androiddownload_url;
    }

    public void setAndroiddownload_url(String androiddownload_url) {
        this.androiddownload_url = androiddownload_url;
    }

    public String getIosversion() {
        return iosversion;
    }

    public void setIosversion(String iosversion) {
        this.iosversion = iosversion;
    }

    public String getIosdownload_url() {
        return iosdownload_url;
    }

    public void setIosdownload_url(String iosdownload_url) {
        this.iosdownload_url = iosdownload_url;
    }
}
