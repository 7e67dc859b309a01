/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRoutePlanOption: the start
 * and end of a walking route search. Reads no setting.
 */
package com.baidu.mapapi.search.route;

public class WalkingRoutePlanOption {

    PlanNode from;
    PlanNode to;

    public WalkingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
