/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult: the base of every
 * search answer, with its error code. Reads no setting.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        /** The search found nothing. */
        RESULT_NOT_FOUND,
        /** The route's start or end is ambiguous. */
        AMBIGUOUS_ROURE_ADDR
    }

    public ERRORNO error;

    public SearchResult() {
    }

    protected SearchResult(ERRORNO error) {
        this.error = error;
    }
}
