/*
 * One comment from getCommentList. Its fields match the form fields that HttpApi.comment posts,
 * plus a date string.
 */
package com.fenvero.acrophone.http.response;

public class CommentData {
    /**
     * newsid is an int here, as in recommentList and comment, while getnews takes it as a String.
     */
    private int newsid;
    private String userid;
    private String username;
    private String headpicture;
    private String comment;
    /**
     * Kept as the server's string, with no parsing in this class.
     */
    private String date;

    public int getNewsid() {
        return newsid;
    }

    public void setNewsid(int newsid) {
        this.newsid = newsid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getHeadpicture() {
        return headpicture;
    }

    public void setHeadpicture(String headpicture) {
        this.headpicture = headpicture;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
