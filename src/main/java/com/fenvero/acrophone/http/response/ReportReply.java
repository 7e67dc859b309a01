/*
 * Bean of one reply: who gave it, by uname and phone, the reply text and its time, all kept as
 * Strings.
 */
package com.fenvero.acrophone.http.response;

public class ReportReply {
    private String uname;
    private String phone;
    private String reply;
    /**
     * A String as set; nothing here parses or orders replies by it.
     */
    private String rtime;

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

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getRtime() {
        return rtime;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }
}
