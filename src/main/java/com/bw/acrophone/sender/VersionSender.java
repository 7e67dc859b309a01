/*
 * Singleton that sends a Version query packet and passes the reply to the caller's listener.
 */
package com.bw.acrophone.sender;

import com.bw.acrophone.Provider.Version;

import org.jivesoftware.smack.PacketListener;

/**
 * @Description : 版本更新消息发送器
 */
public class VersionSender extends BaseSender {


    private static final String TAG = VersionSender.class.getCanonicalName();
    private static final VersionSender instance = new VersionSender();

    private VersionSender() {
    }

    public static VersionSender getInstance() {
        return instance;
    }

    public void sendQueryVersion(PacketListener queryVersion) {
        Version version=new Version();

        String FunName= TAG+".sendQueryVersion";
        // Uses the logging overload, so timeouts and errors reach only the log, tagged with
        // FunName.
        SendPacket(version, queryVersion,FunName);

    }


}
