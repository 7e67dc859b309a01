/*
 * Bean of one task row: its id, pid, title, time, sender and read mark, all Strings with plain
 * getters and setters.
 */
package com.fenvero.acrophone.http.response;

/**
 * A task of a project; isRead "1" means read.
 */
public class TaskInfo {
    private String id;
    private String pid;
    private String title;
    private String time;
    private String sender;
    /**
     * A String rather than a boolean, so the read test compares it with "1" through equals; == on
     * Strings would compare references.
     */
    private String isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }
}
