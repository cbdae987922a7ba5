/*
 * Holds one page of cash transaction records: page index, page size, total pages, total items and
 * the PayrewardEntity list.
 */
package com.brarano.daiyustage.entity.JobManageEntity;

import java.util.List;

//信息管理页面交易记录ListEntity
public class PayrewardListEntity {
    private int pageindex;
    private int perpage;
    private int totalpage;
    private int totalitem;
    private List<PayrewardEntity> casharr;
}
