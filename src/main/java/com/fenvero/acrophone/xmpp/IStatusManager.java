/*
 * Declares connection status and presence queries, reconnection, number prefix lookups, call
 * history sync and ring list access for the XMPP session.
 */
package com.fenvero.acrophone.xmpp;

import com.fenvero.acrophone.callhistory.util.RecordConstant;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;

import java.util.LinkedHashMap;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.jivesoftware.smack.packet.Presence;

public interface IStatusManager extends IManager{
	String getStatus();
	
	void notifyStatusBarIcon();
	
	void closeXmppConnection();
	
	String getOtherNumPre();
	
	String getHomeNumPre();
	
	String getMobileNumPre();
	
	String getOfficeNumPre();

	String getLongNumPre();
	
	String getPhoneNum(String num);

	Presence getPresenceByJid(String districtJid);
	
	public String getShow();

	void sendPhoneInfo();

	void reConnecte();

	boolean isXmppReConnecting();
	
	void getRemoteOthers(final int type, final XmppCallback callback) throws TimeOutException;
	
	void sendOfflineFileOnline();
	
	void resetLocationReport();
	
	void checkAppVersion(final XmppCallback callback);
	
	void sendInitPresence();

	Presence getMyRommStatePresence(String roomJid);

	StatusManager.ConnectionState getConnectionState();

	void syncCallHistory(final XmppCallback callback) throws TimeOutException;

	/**
	 * type selects what is deleted; historyEvent is the history event concerned.
	 */
	void deleteCallHistory(final RecordConstant.DelType type, final NgnHistoryEvent historyEvent, XmppCallback callback) throws TimeOutException;

	/**
	 * Update and delete of call history both take an NgnHistoryEvent and can throw
	 * TimeOutException.
	 */
	void updateCallHistory(final NgnHistoryEvent historyEvent, XmppCallback callback) throws TimeOutException;

	String getUcNumPre();
	
	/**
	 * Returns a LinkedHashMap, so iteration follows insertion order; ContactGroupManager.getRingFd
	 * relies on that order to pick the first ring when none is set.
	 */
	LinkedHashMap<String, String> getRingMap();

}
