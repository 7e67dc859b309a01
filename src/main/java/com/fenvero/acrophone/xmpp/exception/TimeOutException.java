/*
 * XMPPException carrying a fixed message that waiting for the server's reply timed out.
 */
package com.fenvero.acrophone.xmpp.exception;

import org.jivesoftware.smack.XMPPException;

public class TimeOutException extends XMPPException{

	public TimeOutException(){
		super("等待服务器的返回超时");
	}
}
