/*
 * Callback that hands the Smack packet resulting from an API call back to the worker thread that
 * made the call.
 */
package com.fenvero.acrophone.xmpp;

import org.jivesoftware.smack.packet.Packet;

/**
 * 回调函数，返回给调用api方法的子线程
 */
public interface XmppCallback {
	public void callback(Packet returnPacket);
}
