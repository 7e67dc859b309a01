/*
 * Bean of the task list reply: a String tag, a msg, the list of TaskInfo rows and an int finish
 * flag, each with plain accessors.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

/**
 * Reply of getTaskListInfoApp; tag "1" means success, flagFinsh 1 means the project is finished.
 */
public class TaskListData {
    private String tag;
    private String msg;
    private List<TaskInfo> data;
    /**
     * Defaults to 0 when never set, which by the rule above means not finished.
     */
    private int flagFinsh;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<TaskInfo> getData() {
        return data;
    }

    public void setData(List<TaskInfo> data) {
        this.data = data;
    }

    public int getFlagFinsh() {
        return flagFinsh;
    }

    public void setFlagFinsh(int flagFinsh) {
        this.flagFinsh = flagFinsh;
    }
}
