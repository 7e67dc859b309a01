/*
 * Pairs a status tag with one project's tender details; tag is a primitive int that reads 0 when
 * never set, and tendersInfo stays null until set.
 */
package com.alravik.response;

public class ExchangeInfoResponse {
    private int tag;
    private TendersInfo tendersInfo;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public TendersInfo getTendersInfo() {
        return tendersInfo;
    }

    public void setTendersInfo(TendersInfo tendersInfo) {
        this.tendersInfo = tendersInfo;
    }
}
