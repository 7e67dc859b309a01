/*
 * Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage: a pushed message as it
 * reaches the app's PushMessageReceiver (a Serializable extra of the broadcast, see
 * PushMessageReceiver). Reads no setting.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;
    private String title;
    private String description;
    private String content;
    /** 1: a pass-through message for the app; 0: a notification shown to the user. */
    private int passThrough;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    /** The message's key/value extras; never null. */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra != null ? new HashMap<String, String>(extra) : new HashMap<String, String>();
    }

    @Override
    public String toString() {
        return "messageId={" + messageId + "},passThrough={" + passThrough + "},title={" + title
                + "},description={" + description + "},content={" + content + "},extra={" + extra + "}";
    }
}
