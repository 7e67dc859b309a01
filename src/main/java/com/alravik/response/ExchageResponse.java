/*
 * Wraps one page of exchange projects: a status tag, the rows of that page and a total count, with
 * only getters and setters.
 */
package com.alravik.response;

import java.util.List;

/**
 * A page of the exchange centre list; tag 1 means success.
 */
public class ExchageResponse {
    private int tag;
    private List<ExchangeInfo> rows;
    /**
     * total is stored apart from rows and is not derived from the list's size.
     */
    private int total;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public List<ExchangeInfo> getRows() {
        return rows;
    }

    public void setRows(List<ExchangeInfo> rows) {
        this.rows = rows;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
