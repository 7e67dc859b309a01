/*
 * Holds an unsent draft: sender and recipient JIDs, text content, save time and a display name,
 * each with a plain getter and setter. No defaults or checks are applied, so every field starts as
 * null.
 */
package com.fenvero.acrophone.xmpp.data.bean;

public class DraftMessage {
    private String mFromJid;
    private String mToJid;
    private String mContent;
    /**
     * Kept as a String, in whatever format the code that fills it chooses.
     */
    private String mSaveTime;
    private String mName;

    public String getFromJid() {
        return mFromJid;
    }

    public void setFromJid(String fromJid) {
        this.mFromJid = fromJid;
    }

    public String getToJid() {
        return mToJid;
    }

    public void setToJid(String toJid) {
        this.mToJid = toJid;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(String saveTime) {
        this.mSaveTime = saveTime;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }
}
