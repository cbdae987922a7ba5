/*
 * One page of home-page video results plus the total page count. getResourcesarr returns the list
 * object itself, not a copy.
 */
package com.brarano.daiyustage.entity.StageEntity;

import java.util.ArrayList;
import java.util.List;

//首页视频列表的一页
public class StageVideoSearchEntity {
    private int totalpage;
    //新建时即为空列表,首页直接往里增删
    private List<StageVideoSearchForOneEntity> resourcesarr = new ArrayList<StageVideoSearchForOneEntity>();

    public int getTotalpage() {
        return totalpage;
    }

    public List<StageVideoSearchForOneEntity> getResourcesarr() {
        return resourcesarr;
    }
}
