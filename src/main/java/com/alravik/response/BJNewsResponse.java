/*
 * Holds one page of an article listing: the total article count, the total page count, a list of
 * top articles and the main article list. All four values are read and written through plain
 * getters and setters that do no checking, so a list that was never set stays null.
 */
package com.alravik.response;

import java.util.List;

public class BJNewsResponse {
    private int AllArticleCounts;
    private int AllArticlePages;

    /**
     * Uses the same ArticleInfo type as ArticleList, so code can treat pinned and regular entries
     * alike.
     */
    private List<ArticleInfo> TopArticle;

    private List<ArticleInfo> ArticleList;



    public int getAllArticleCounts() {
        return AllArticleCounts;
    }

    public void setAllArticleCounts(int AllArticleCounts) {
        this.AllArticleCounts = AllArticleCounts;
    }

    public int getAllArticlePages() {
        return AllArticlePages;
    }

    public void setAllArticlePages(int AllArticlePages) {
        this.AllArticlePages = AllArticlePages;
    }

    public List<ArticleInfo> getTopArticle() {
        return TopArticle;
    }

    public void setTopArticle(List<ArticleInfo> TopArticle) {
        this.TopArticle = TopArticle;
    }

    public List<ArticleInfo> getArticleList() {
        return ArticleList;
    }

    public void setArticleList(List<ArticleInfo> ArticleList) {
        this.ArticleList = ArticleList;
    }
}
