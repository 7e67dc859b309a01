/*
 * Bundles comment, recommendation and news data together. Each constructor fills only some of the
 * four fields and leaves the rest null, so readers must null-check whichever field their
 * construction path did not set.
 */
package com.fenvero.acrophone.http.response;

public class NewsAllData {
    private CommentResponse commentResponse;
    private RecommentRespsonse recommentRespsonse;
    private NewsData newsData;
    private NewsResponse newsResponse;

    /**
     * Takes the recommendation first, the comment second and the news third, which differs from
     * the field order. newsData stays null.
     */
    public NewsAllData(RecommentRespsonse recommentRespsonse, CommentResponse commentResponse, NewsResponse newsResponse) {
        this.commentResponse = commentResponse;
        this.recommentRespsonse = recommentRespsonse;
        this.newsResponse = newsResponse;
    }

    /**
     * Leaves recommentRespsonse and newsResponse null; the setters can fill them later.
     */
    public NewsAllData(NewsData newsData, CommentResponse commentResponse) {
        this.newsData = newsData;
        this.commentResponse = commentResponse;
    }
    /**
     * Leaves newsData and newsResponse null, so getNewsData and getNewsResponse return null.
     */
    public NewsAllData(RecommentRespsonse recommentRespsonse, CommentResponse commentResponse) {
        this.commentResponse = commentResponse;
        this.recommentRespsonse = recommentRespsonse;
    }
    public NewsData getNewsData() {
        return newsData;
    }

    public void setNewsData(NewsData newsData) {
        this.newsData = newsData;
    }

    public CommentResponse getCommentResponse() {
        return commentResponse;
    }

    public void setCommentResponse(CommentResponse commentResponse) {
        this.commentResponse = commentResponse;
    }

    public RecommentRespsonse getRecommentRespsonse() {
        return recommentRespsonse;
    }

    public void setRecommentRespsonse(RecommentRespsonse recommentRespsonse) {
        this.recommentRespsonse = recommentRespsonse;
    }

    public NewsResponse getNewsResponse() {
        return newsResponse;
    }

    public void setNewsResponse(NewsResponse newsResponse) {
        this.newsResponse = newsResponse;
    }
}
