/*
 * Contract for managing contact groups and the user's ring; ContactGroupManager implements it by
 * reading through ContactDao and sending changes as Contacts requests.
 */
package com.fenvero.acrophone.xmpp;

import android.content.res.AssetFileDescriptor;

import java.util.Map;

import org.jivesoftware.smack.XMPPException;

public interface IContactGroupManager extends IManager {
	
	/**
	 * get relation of numbers between of group and group.
	 * @return
	 */
	public Map<String, String> getMemberIDAndGroupID();
	
	public Map<String, String> getGroupIDAndGroupName();
	
	public boolean groupNameExist(String groupName);
	
	public void createGroup(String groupName, final XmppCallback callback) throws XMPPException;
	
	public void updateGroup(String groupID, String groupName, final XmppCallback callback) throws XMPPException;
	
	public void deleteGroup(String groupID, final XmppCallback callback) throws XMPPException;
	
	/**
	 * Both groupID and groupIDtmp are sent; ContactGroupManager puts them in the request's groupID
	 * and groupID_temp fields.
	 */
	public void moveMemberTo(String memberID, String groupID, String groupIDtmp, final XmppCallback callback) throws XMPPException;
	
	public String getRingId();
	
	public boolean setRing(String ringId);
	
	public AssetFileDescriptor getRingFd();
	
}
