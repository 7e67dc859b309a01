/*
 * Carries one list of land plans with a total count; total is a primitive int kept apart from the
 * list, not computed from its size.
 */
package com.alravik.response;

import java.util.List;

public class LandPlanResponse {
    private List<LandPlan> list;
    private int total;

    public List<LandPlan> getList() {
        return list;
    }

    public void setList(List<LandPlan> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
