/*
 * Observable that pushes XMPP events to UI observers. Each notify method calls setChanged() first,
 * because java.util.Observable skips notifyObservers otherwise. The argument is either a bare
 * UpdateType or an UpdateData that pairs a type with a Bundle, so observers must check which one
 * they got.
 */
package com.fenvero.acrophone.xmpp;

import android.os.Bundle;

import java.util.Observable;

public class XmppObservable extends Observable {
	/**
	 * Bundle keys that observers read from UpdateData.
	 */
	public static final String JID_EXTRA = "jid";

	public static final String RESOURCE_EXTRA = "jid_resource";

	public static final String OTHER_NAME = "name";

	public enum UpdateType {
		contacts, contactStatus, enterpriseContacts, newFriends, removeNewFriend, 
		friendBeAgreed, friendBeRejected, becomeFriend, friendBeDeleted, newMessage, 
		sendMessage, sentMessage, refreshChat,fileDownloaded, groupUpdate, sendAddFriendRequestSuccess,
		refreshConnectionState, sendAddFriendRequestFail, groupAdd, groupDel, moveMember,otherTerminalLogin,groupMemberChanged,
		groupKickedMe,refreshTaskNumber,refreshTaskList;
	};

	public void notifyUpdateType(UpdateType updateType) {
		setChanged();
		notifyObservers(updateType);
	}

	public void notifyUpdateDate(UpdateData data) {
		setChanged();
		notifyObservers(data);
	}

	public static class UpdateData {
		UpdateType mType;
		Bundle mBundle;

		public UpdateData(UpdateType updateType, Bundle bundle) {
			this.mType = updateType;
			this.mBundle = bundle;
		}

		public UpdateType getType() {
			return mType;
		}

		public Bundle getBundle() {
			return mBundle;
		}
	}
}
