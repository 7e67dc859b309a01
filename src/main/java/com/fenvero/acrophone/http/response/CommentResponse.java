/*
 * Reply of getCommentList: an int code plus the commentList array of CommentData, which stays null
 * if the JSON lacks it.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class CommentResponse {
    private int code;
    private List<CommentData> commentList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CommentData> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentData> commentList) {
        this.commentList = commentList;
    }
}
