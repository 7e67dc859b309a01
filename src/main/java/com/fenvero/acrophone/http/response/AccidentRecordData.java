/*
 * Pairs an eventRecord string with a list of AccidentRecord items. Both start as null and are
 * returned exactly as last set, with the list shared by reference.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class AccidentRecordData {
    private String eventRecord;
    private List<AccidentRecord> recordList;

    public List<AccidentRecord> getRecordList() {
        return recordList;
    }

    public void setRecordList(List<AccidentRecord> recordList) {
        this.recordList = recordList;
    }

    public String getEventRecord() {
        return eventRecord;
    }

    public void setEventRecord(String eventRecord) {
        this.eventRecord = eventRecord;
    }
}
