/*
 * Bean of a reply with an int tag, a msg text and one QualityData1 payload, each read and written
 * through plain accessors.
 */
package com.fenvero.acrophone.http.response;

public class QualityData {
    private int tag;
    private String msg;
    private QualityData1 data;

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

    public QualityData1 getData() {
        return data;
    }

    public void setData(QualityData1 data) {
        this.data = data;
    }
}
