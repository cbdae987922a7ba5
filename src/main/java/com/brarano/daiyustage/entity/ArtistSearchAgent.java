/*
 * Holds one page of a search result: paging counters plus the list of AgentReduce items.
 */
package com.brarano.daiyustage.entity;

import java.util.List;

//艺人搜索经纪人
public class ArtistSearchAgent {
    private int pageindex;
    private int perpage;
    private int totalitem;
    private List<AgentReduce> agentarr;
}
