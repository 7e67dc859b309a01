/*
 * Extends the base service contract with XMPP and SIP connection checks and with calls that begin
 * periodic monitoring of each.
 */
package com.fenvero.acrophone.init.core;

import org.doubango.ngn.services.INgnBaseService;

public interface IAcroConnectService extends INgnBaseService {

	public boolean isXmppConnected();

	public boolean isSipConnected();

	public boolean startCheckSip();

	public boolean startCheckXmpp();

}
