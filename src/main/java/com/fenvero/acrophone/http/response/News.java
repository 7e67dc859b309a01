/*
 * One news item of NewsData. Besides the server fields it carries defaultcover, an int that
 * callers set and that stays 0 until they do.
 */
package com.fenvero.acrophone.http.response;

/**
 * A news item. defaultcover is not sent by the server: the lists set a local drawable id as placeholder.
 */
public class News {
    /**
     * An int id, which recommentList and getCommentList take directly. getnews takes it as a
     * String, so it must be converted there.
     */
    private int id;
    /**
     * An int, as is the type query parameter of getNewsData.
     */
    private int type;
    private String title;
    private String author;
    /**
     * Null when the reply omits it, which is the case the defaultcover id is for.
     */
    private String cover;
    private int defaultcover;
    //发布时间（毫秒）
    private String date;
    //标签，空则不显示
    private String kind;
    /**
     * Both counts default to 0 when the reply lacks them.
     */
    private int readcount;
    private int commentcount;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getDefaultcover() {
        return defaultcover;
    }

    public void setDefaultcover(int defaultcover) {
        this.defaultcover = defaultcover;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public int getReadcount() {
        return readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public int getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(int commentcount) {
        this.commentcount = commentcount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
