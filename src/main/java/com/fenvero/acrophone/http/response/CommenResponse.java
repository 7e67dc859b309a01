package com.fenvero.acrophone.http.response;

/**
 * Common reply of the quality, sign-in and accident services: tag 1 means success.
 */
public class CommenResponse {
    private int tag;
    private String msg;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
