/*
 * Checked exception whose getMessage always returns the fixed text Connection Exception.
 */
package com.fenvero.acrophone.xmpp.exception;

public class ConnectionException extends Exception {

	
	public ConnectionException() {
		super();
	}
	
	@Override
	public String getMessage() {
		return "Connection Exception";
	}
	
}
