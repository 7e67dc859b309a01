/*
 * Reply of getNewsData, getSearch and getNoticeData: a total and the list of News, which is null
 * when the key is missing.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class NewsData {
    private int total;
    private List<News> news;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<News> getNews() {
        return news;
    }

    public void setNews(List<News> news) {
        this.news = news;
    }
}
