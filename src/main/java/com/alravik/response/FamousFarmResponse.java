/*
 * Wraps the farm list of one reply; list stays null when never set, so check it before iterating.
 */
package com.alravik.response;

import java.util.List;

public class FamousFarmResponse {
    private List<FamousFarm> list;

    public List<FamousFarm> getList() {
        return list;
    }

    public void setList(List<FamousFarm> list) {
        this.list = list;
    }
}
