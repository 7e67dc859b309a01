package com.bw.asmack.im.comm.manager;

import com.bw.asmack.bean.RoomInformation;
import com.bw.asmack.bean.UcRoom;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * Shared in-memory state of the chat screens: the roster as User objects, the rooms known by jid
 * and name, the people picked for a chat, and the online file transfers in progress.
 */
public class ContacterManager {

	/**
	 * Roster contacts by bare JID, filled by getContacterList.
	 */
	public static Map<String, User> contacters = new HashMap<String, User>();

	/**
	 * Room name by room JID.
	 */
	public static Map<String, String> RoomNameList = new HashMap<String, String>();
	/**
	 * JIDs of the persistent (UC) rooms the user is in.
	 */
	public static List<String> roomJidList = new ArrayList<String>();
	/**
	 * JIDs of the temporary (not persistent) group chats.
	 */
	public static List<String> NotPersistentJidList = new ArrayList<String>();
	/**
	 * JIDs of the temporary group chats this user created.
	 */
	public static List<String> NotPersistentMyRoom = new ArrayList<String>();
	/**
	 * Result of the last room search.
	 */
	public static List<RoomInformation> RoomList = new ArrayList<RoomInformation>();
	/**
	 * The user's UC rooms as stored in `uc_room`.
	 */
	public static List<UcRoom> ucRoomList = new ArrayList<UcRoom>();
	/**
	 * JIDs picked in the member selection of a chat.
	 */
	public static List<String> chatPersonSelectList = new ArrayList<String>();
	/**
	 * JIDs of the members of a UC room as listed by the server.
	 */
	public static List<String> WEBucUserJidList = new ArrayList<String>();

	/**
	 * Offered online files not yet accepted or refused, by file name.
	 */
	public static Map<String, FileTransferRequest> onLinewFile = new ConcurrentHashMap<String, FileTransferRequest>();
	/**
	 * Online files being sent, by stream id. Messages without a stream (pictures) look it up with
	 * a null id, so the map takes null keys.
	 */
	public static Map<String, OutgoingFileTransfer> onlineStreamTransMap = Collections
			.synchronizedMap(new HashMap<String, OutgoingFileTransfer>());

	/**
	 * Reads the roster of the connection into contacters and returns its contacts: JID, name,
	 * first group, presence (available, status, mode) and the resource the contact is online with.
	 */
	public static List<User> getContacterList() {
		List<User> list = new ArrayList<User>();
		Roster roster = ConnectionUtils.getConnection().getRoster();
		if (roster == null) {
			return list;
		}
		Map<String, User> map = new HashMap<String, User>();
		for (RosterEntry entry : roster.getEntries()) {
			User user = new User();
			user.setJID(entry.getUser());
			user.setName(entry.getName());
			Collection<RosterGroup> groups = entry.getGroups();
			if (!groups.isEmpty()) {
				user.setGroupName(groups.iterator().next().getName());
			}
			Presence presence = roster.getPresence(entry.getUser());
			user.setAvailable(presence.isAvailable());
			user.setStatus(presence.getStatus());
			if (presence.getMode() != null) {
				user.setShow(presence.getMode().name());
			}
			if (presence.getFrom() != null) {
				user.setResource(StringUtils.parseResource(presence.getFrom()));
			}
			map.put(entry.getUser(), user);
			list.add(user);
		}
		contacters = map;
		return list;
	}

	/**
	 * Renames the contact in the roster.
	 */
	public static void setNickname(User user, String nickname, Connection connection) {
		RosterEntry entry = connection.getRoster().getEntry(user.getJID());
		if (entry != null) {
			entry.setName(nickname);
		}
	}

	/**
	 * Puts the contact into the roster group, creating the group when it does not exist.
	 */
	public static void addUserToGroup(User user, String groupName, Connection connection) {
		Roster roster = connection.getRoster();
		RosterEntry entry = roster.getEntry(user.getJID());
		if (entry == null) {
			return;
		}
		RosterGroup group = roster.getGroup(groupName);
		if (group == null) {
			group = roster.createGroup(groupName);
		}
		try {
			group.addEntry(entry);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the contact out of the roster group.
	 */
	public static void removeUserFromGroup(User user, String groupName, Connection connection) {
		Roster roster = connection.getRoster();
		RosterEntry entry = roster.getEntry(user.getJID());
		RosterGroup group = roster.getGroup(groupName);
		if (entry == null || group == null) {
			return;
		}
		try {
			group.removeEntry(entry);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
}
