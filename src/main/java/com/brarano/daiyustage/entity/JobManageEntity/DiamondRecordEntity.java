/*
 * Holds one diamond record: count, time in seconds and remark. There are no accessors.
 */
package com.brarano.daiyustage.entity.JobManageEntity;

//信息管理页面钻石交易记录
public class DiamondRecordEntity {
    private int jewel;          //钻石数
    private long dateline;      //时间(秒)
    private String remark;      //说明
}
