/*
 * Pairs a JBData report with an int isReply value, which reads 0 when never set.
 */
package com.fenvero.acrophone.http.response;

public class ReportResponse {
    private JBData report;
    private int isReply;

    public JBData getReport() {
        return report;
    }

    public void setReport(JBData report) {
        this.report = report;
    }

    public int getIsReply() {
        return isReply;
    }

    public void setIsReply(int isReply) {
        this.isReply = isReply;
    }
}
