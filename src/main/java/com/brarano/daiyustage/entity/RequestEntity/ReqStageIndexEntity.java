package com.brarano.daiyustage.entity.RequestEntity;

/**艺人*/
public class ReqStageIndexEntity extends RequestBaseEntity{

    /** 分页索引 */
    public int pageindex;
    /** 每页记录数 */
    public int perpage;

}
