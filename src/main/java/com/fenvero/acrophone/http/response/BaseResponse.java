package com.fenvero.acrophone.http.response;

/**
 * Common reply of the news, report and feedback calls: code 1 means success, msg is the server's text.
 */
public class BaseResponse {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
