/*
 * Holds one exchange project's id, name and publish time as text fields with getters and setters
 * only.
 */
package com.alravik.response;

/**
 * A project of the exchange centre; publishTime starts with yyyyMMdd.
 */
public class ExchangeInfo {
    private String pid;
    private String projectName;
    /**
     * publishTime is stored as text; taking substring(0, 8) yields the date part, but it needs at
     * least eight characters, so check shorter or null values first.
     */
    private String publishTime;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
}
