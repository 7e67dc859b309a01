/*
 * One consult or reply row. It is Serializable, so Java serialization can write out the whole
 * object.
 */
package com.fenvero.acrophone.http.response;

import java.io.Serializable;

/**
 * An online feedback (consult) or, under consultreply, its reply. status 0 means not yet replied.
 */
public class OnlineFeedback implements Serializable {
    /**
     * Fixed so that the serialized form stays readable when compatible fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A String id, the type consultReplyList takes, so it can be passed straight through.
     */
    private String id;
    private String title;
    private String uname;
    private String phone;
    private String date;
    /**
     * Gson leaves a missing status at 0, so a row without it counts as not replied.
     */
    private int status;
    private String reply;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
