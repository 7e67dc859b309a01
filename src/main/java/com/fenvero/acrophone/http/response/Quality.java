/*
 * Bean of one project row: its id, name, phase, unread count and read flag, each with a plain
 * getter and setter.
 */
package com.fenvero.acrophone.http.response;

/**
 * A supervised project. phase 1-4: 报监、施工中、主体完工、竣工验收; readerFlag 1 means read only.
 */
public class Quality {
    private String pid;
    private String pname;
    /**
     * Stored as set; a value outside 1 to 4 is not rejected here.
     */
    private int phase;
    /**
     * Defaults to 0 until setNotReadCount is called.
     */
    private int notReadCount;
    private int readerFlag;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(int notReadCount) {
        this.notReadCount = notReadCount;
    }

    public int getReaderFlag() {
        return readerFlag;
    }

    public void setReaderFlag(int readerFlag) {
        this.readerFlag = readerFlag;
    }
}
