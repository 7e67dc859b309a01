/*
 * Bean pairing an int tag with one PstepInfo payload; tag stays 0 and data null until their
 * setters are called.
 */
package com.fenvero.acrophone.http.response;

public class PStepResponse {
    private int tag;
    private PstepInfo data;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public PstepInfo getData() {
        return data;
    }

    public void setData(PstepInfo data) {
        this.data = data;
    }
}
