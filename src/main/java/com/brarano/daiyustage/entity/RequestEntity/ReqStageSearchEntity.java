package com.brarano.daiyustage.entity.RequestEntity;

/**搜索舞台剧*/
public class ReqStageSearchEntity extends RequestBaseEntity{

    /** 搜索关键字 */
    public String keyname;
    /** 分页索引 */
    public int pageindex;
    /** 每页记录数 */
    public int perpage;

}
