/*
 * Bean of a reply with an int tag, a msg and a nested SectionInfo payload holding one info string.
 */
package com.fenvero.acrophone.http.response;

public class SectionResponse {
    private int tag;
    private String msg;
    private SectionInfo data;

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

    public SectionInfo getData() {
        return data;
    }

    public void setData(SectionInfo data) {
        this.data = data;
    }

    /**
     * Static, so an instance can be created without an enclosing SectionResponse.
     */
    public static class SectionInfo {
        private String info;

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
