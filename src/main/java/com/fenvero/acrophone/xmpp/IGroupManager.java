/*
 * Declares group-chat room operations: room queries, membership and admin changes, room creation
 * and naming, invitations, group files and cached room lookups. In BaseManager an XmppCallback
 * receives the reply packet that carries the request's packet ID. TimeOutException is the
 * exception that BaseManager.sendPacketWithTimeout raises when no reply arrives within 5000 ms.
 */
package com.fenvero.acrophone.xmpp;

import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.UcRoom;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public interface IGroupManager extends IManager {
	
	/**
	 * 查询 UC 群组
	 */
	public void sendGroupRequest(final String jid, final XmppCallback xmppCallback);
	
	/**
	 * 邀请管理员
	 */
	public void conferToAdmin(String memberJid, String roomJid, XmppCallback callback);
	
	/**
	 * 取消管理员
	 */
	public void removeAdmin(String memberJid, String roomJid, XmppCallback callback);
	
	/**
	 * 踢人
	 */
	public void kickMember(String memberJid, String roomJid, XmppCallback callback);
	
	/**
	 * 邀请人员加入
	 */
	public void inviteToRoom(String roomJid, String roomName, String jid, XmppCallback callback);
	
	/**
	 * 创建UC群
	 */
	public void createUcRoom(String roomName, final List<SelectContact> members) throws XMPPException;
	
	/**
	 * 创建UC群
	 */
	public void createUcRoomByJids(String roomName, final List<String> jids) throws XMPPException;
	
	/**
	 * 修改群名称
	 */
	public void editRoomName(String roomJid, String roomName, XmppCallback callback) throws Exception ;
	
	/**
	 * 注册群组
	 */
	public void registerToGroup();
	
	/**
	 * Takes a map of rooms keyed by string plus one callback for the whole batch, unlike
	 * registerToGroup, which takes neither.
	 */
	public void registerToGroups(Map<String, UcRoom> mRoomGroupMap , XmppCallback xmppCallback);
	
	/**
	 * 处理邀请
	 */
	public void agreeToJoinGroup(String roomJid, final XmppCallback callback);
	
	/**
	 * 退出群聊
	 */
	public void quitUCGroup(String roomJid, final XmppCallback xmppCallback);
	
	/**
	 * 创建临时会话
	 */
	public void createTemporaryChatRoom(String subject, String jid,
			List<String> jids);
	
	/**
	 * Takes no room argument, unlike createTemporaryChatRoom, which takes a subject, a JID and a
	 * list of JIDs.
	 */
	public void destoryTempChat();
	
	/**
	 * 更新自己所对应的群列表
	 */
	public void updateMyRooms();

	public void sendQueryGroupMembers(final String jid,final XmppCallback callback);

	public void sendGroupMembersRequest();

	/**
	 * Its parameters differ from getDelRoomByDiscoInfo only by isDetail; both methods declare
	 * TimeOutException.
	 */
	public void getRoomByDiscoInfo(String jid, boolean isDetail,
			final XmppCallback callback) throws TimeOutException;

	public void getDelRoomByDiscoInfo(String jid,
			final XmppCallback callback) throws TimeOutException;

	/**
	 * isAccurate is passed alongside the search content and domain, and TimeOutException is
	 * declared.
	 */
	void queryServerGroup(String content, String domain,
			boolean isAccurate, final XmppCallback callback) throws TimeOutException;

	void requestToJoinRoom(UcRoom room);

	void deleteGroupFile(String roomJid, String fileId, XmppCallback callback);

	/**
	 * Files are queried page by page, using page and pageSize.
	 */
	void sendQueryGroupFiles(String roomJid, int page, int pageSize,
			XmppCallback callback);

	/**
	 * Upload completion and its ACK both carry the file's size.
	 */
	void sendUploadGroupFileDone(String roomJid, String size, String path, String name,
			XmppCallback callback);

	/**
	 * Takes only the room and the size, while sendUploadGroupFileDone also carries the path and
	 * the name.
	 */
	void sendUploadGroupFileACK(String roomJid, String size,
			XmppCallback callback);

	void setMsgStyleForGroup(String roomJid, String style, XmppCallback callback);

	void getOnlineByDiscoItem(String item, XmppCallback callback)
			throws TimeOutException;
	
	Map<String, SelectContact> getSelectForCreateRoom(List<String> rooms);

	Map<String, UcRoom> getJidRoomMap();

	List<UcRoom> getUcGroups();

	String getRoomNameByJid(String jid);

	Map<String, MultiUserChat> getMultiUserChatMap();

	Map<String, UcRoom> getTGroupChatMap();

	boolean isAlreadyJoin(String roomJid);

	Map<String, UcRoom> getJidDelRoomMap();

	String getMyAffiliationByGroupJid(String mJid);
	
	/**
	 * Returns a set of strings for each key, so a key can hold many entries but no duplicates.
	 */
	Map<String, Set<String>> getOnlinePersonMap();
}
