/*
 * Wraps a single News object in cnews, which is null until set.
 */
package com.fenvero.acrophone.http.response;

public class NewsResponse {

    private News cnews;

    public News getCnews() {
        return cnews;
    }

    public void setCnews(News cnews) {
        this.cnews = cnews;
    }


}
