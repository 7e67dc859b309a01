/*
 * Wraps one ReportReply object, stored and returned as given, and null until set.
 */
package com.fenvero.acrophone.http.response;

public class ReportReplyResponse {
    private ReportReply reportReply;

    public ReportReply getReportReply() {
        return reportReply;
    }

    public void setReportReply(ReportReply reportReply) {
        this.reportReply = reportReply;
    }
}
