/*
 * Gson bean for one entry of an accident's handling record: time and detail text, both null when
 * the reply lacks the key.
 */
package com.fenvero.acrophone.http.response;

/**
 * One step of an accident's handling record.
 */
public class AccidentRecord {
    private String recordTime;
    private String recordDetail;

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getRecordDetail() {
        return recordDetail;
    }

    public void setRecordDetail(String recordDetail) {
        this.recordDetail = recordDetail;
    }
}
