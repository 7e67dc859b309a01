/*
 * Manages the client's XMPP multi-user group rooms with Smack, keeping in-memory maps of joined
 * rooms, deleted rooms, temporary rooms, MultiUserChat handles, received invitations and online
 * members. start registers one packet listener that accepts only packets carrying an MUC user
 * extension or one of the custom GroupService extensions, and routes each packet by the extension
 * it carries. Outgoing operations build QueryUCGroup, GroupFileOpProvider or DiscoverInfo IQs and
 * pass them to the base class's sendPacket or sendPacketWithTimeout along with the caller's
 * callback and an internal callback that updates local maps from the reply. A room is entered by
 * sending available presence to room/nick; a disco#info query then fills in its name, can trigger
 * a member query, and notifies observers with groupUpdate.
 */
package com.fenvero.acrophone.xmpp;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bw.acrophone.IMSDroid;
import com.bw.asmack.UC.GroupFileOpProvider;
import com.bw.asmack.UC.InviteMsgProvider;
import com.bw.asmack.UC.QueryUCGroup;
import com.bw.asmack.UC.ReceiverMsg;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.model.User;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.ContactDao;
import com.fenvero.acrophone.xmpp.data.GroupDao;
import com.fenvero.acrophone.xmpp.data.MessageDao;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.extension.GroupRefuseExtension;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.UcRoom;
import com.fenvero.acrophone.xmpp.model.UcRoomMember;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.MUCUser;

public class GroupManager extends BaseManager implements IGroupManager {
	private final String TAG = "GroupManager";

	// 群拥有者
	public static final String GROUP_OWNER = "owner";
	// 群管理员
	public static final String GROUP_ADMIN = "admin";
	// 群成员
	public static final String GROUP_MEMBER = "member";

	/**
	 * Element and namespace pairs used both by the listener's filter and by processPacket's
	 * getExtension lookups; a new extension type needs entries in both places or its packets never
	 * reach the listener.
	 */
	private final String EXTENSION_TAG = "x";
	private final String MUC_XMLNS = "http://jabber.org/protocol/muc#user";
	private final String CONFERENCE_XMLNS = "jabber:x:conference";
	private final String GROUP_EXTENSION_TAG = "GroupService";
	private final String INVITE_XMLNS = "acroUC:group:invite";
	private final String JOINED_XMLNS = "acroUC:group:register";
	private final String REFUSE_XMLNS = "acroUC:group:invite_refuse";

	//群成员同意加入群时的邀请理由
	private final String BE_AGREE_JOIN = "同意加入";

	/**
	 * Held so the same listener can be removed before re-registration and in stop.
	 */
	private PacketListener mJoinRoomListener;

	private ContactDao mContactDao = new ContactDao();
	private GroupDao mGroupDao = new GroupDao();

	/**
	 * Joined persistent rooms keyed by room JID. updateMyRooms replaces this map with a new
	 * object, so a reference obtained earlier from getJidRoomMap keeps the old contents.
	 */
	private Map<String, UcRoom> mJidRoomMap = new ConcurrentHashMap<String, UcRoom>();
	/**
	 * Filled by getDelRoomByDiscoInfo; the UcRoom is named after the JID until the disco reply
	 * supplies the real name.
	 */
	private Map<String, UcRoom> mJidDelRoomMap;// 用于删除功能的群列表
	/**
	 * MultiUserChat handle per room JID; inviteToRoom and editRoomName need an entry here. start
	 * clears it, so handles do not survive a restart of this manager.
	 */
	private Map<String, MultiUserChat> mMucMap = new ConcurrentHashMap<String, MultiUserChat>();
	/**
	 * Invitations received through the custom invite extension, keyed by group JID; a second
	 * invite for the same group overwrites the first.
	 */
	private Map<String, UcRoom> inviteRooms = new ConcurrentHashMap<String, UcRoom>();

	/**
	 * Per-room set of online members. This class only removes entries, on room destruction and on
	 * quit; the map is exposed through getOnlinePersonMap.
	 */
	private Map<String, Set<String>> mOnlinePerson = new ConcurrentHashMap<String, Set<String>>();

	/**
	 * Temporary rooms, created here or joined by the generic invite branch, kept apart from the
	 * persistent rooms in mJidRoomMap.
	 */
	private Map<String, UcRoom> tGroupChatMap = new ConcurrentHashMap<String, UcRoom>();

	public GroupManager() {
		mJidDelRoomMap = new ConcurrentHashMap<String, UcRoom>();
	}

	@Override
	public boolean start() {
		if (mMucMap != null) {
			mMucMap.clear();
		}
		registerJoinRoomListener();
		return true;
	}

	/**
	 * Re-registers the listener and clears the MUC handles; the result is false whichever way the
	 * calls go.
	 */
	@Override
	public boolean reset() {
		stop();
		start();
		return false;
	}

	/**
	 * Only the listener is removed; all room maps keep their contents.
	 */
	@Override
	public boolean stop() {
		unRegisterJoinRoomListener();
		return true;
	}

	/**
	 * 注册群监听
	 * 
	 * */
	private void registerJoinRoomListener() {
		// Removing the earlier listener first keeps a repeated start from registering two
		// listeners, which would handle each packet twice.
		if (null != mJoinRoomListener) {
			getConnection().removePacketListener(mJoinRoomListener);
		}
		// 只关注房间的消息通知
		PacketFilter filter = new PacketFilter() {
			@Override
			public boolean accept(Packet packet) {
				// Error packets and packets with no extensions are rejected. Otherwise the first
				// extension that is an MUC user element, or a GroupService element in one of the
				// three custom namespaces, accepts the packet; accept stays false and is only
				// returned when nothing matched.
				boolean accept = false;
				if (packet.getError() == null
						&& packet.getExtensions() != null) {
					Collection<PacketExtension> c = packet.getExtensions();
					Iterator<PacketExtension> it = c.iterator();
					while (it.hasNext()) {
						PacketExtension pe = it.next();
						if (EXTENSION_TAG.equals(pe.getElementName())
								&& MUC_XMLNS.equals(pe.getNamespace()))
							return true;
						if (GROUP_EXTENSION_TAG.equals(pe.getElementName())
								&& INVITE_XMLNS.equals(pe.getNamespace()))
							return true;
						else if (GROUP_EXTENSION_TAG.equals(pe.getElementName())
								&& JOINED_XMLNS.equals(pe.getNamespace()))
							return true;
						else if (GROUP_EXTENSION_TAG.equals(pe.getElementName())
								&& REFUSE_XMLNS.equals(pe.getNamespace()))
							return true;
					}
				}
				return accept;
			}
		};
		mJoinRoomListener = new PacketListener() {

			@Override
			public void processPacket(final Packet packet) {
				// getExtension returns null when the packet lacks that element and namespace, so
				// exactly the extensions present are non-null. The branches below are tried in
				// order and only the first match runs.
				final MUCUser mucUser = (MUCUser) packet.getExtension(EXTENSION_TAG, MUC_XMLNS);
				final InviteMsgProvider inviteExtension = (InviteMsgProvider) (packet.getExtension(GROUP_EXTENSION_TAG, INVITE_XMLNS));
				final ReceiverMsg askInExtension = (ReceiverMsg) (packet.getExtension(GROUP_EXTENSION_TAG, JOINED_XMLNS));
				final GroupRefuseExtension groupRefuseExtension = (GroupRefuseExtension) packet.getExtension(GROUP_EXTENSION_TAG, REFUSE_XMLNS);
				// A refusal takes priority over every other extension in the same packet.
				if (groupRefuseExtension != null) {
					// Smack calls packet listeners off the UI thread, so the Toast is posted
					// through runInUiThread.
					IMSDroid.runInUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(IMSDroid.getContext(),
									"您加入群[" + groupRefuseExtension.getGroupName() + "]的请求被拒绝了", Toast.LENGTH_SHORT)
									.show();
						}
					});

				} else if (mucUser != null && mucUser.getInvite() != null && mucUser.getInvite().getReason() != null
						&& BE_AGREE_JOIN.equals(mucUser.getInvite().getReason())) {//别人同意我加入群的消息
					Log.d(TAG, "收到同意我加入群的消息");
					MultiUserChat muc;
					try {
						// The sender is used as the room JID. The handle is stored, then available
						// presence enters the room, then disco#info refreshes the name and queries
						// members.
						muc = new MultiUserChat(ConnectionUtils.getConnection(), packet.getFrom());

						mMucMap.put(packet.getFrom(), muc);
						registerToGroup(packet.getFrom());
						getRoomByDiscoInfo(packet.getFrom(), true, null);//请求群新信息

					} catch (TimeOutException e) {
						e.printStackTrace();
					}

				} else if (inviteExtension != null) {
					// 收到群邀请消息，保存到邀请群列表
					UcRoom room = new UcRoom();
					room.setRoomJid(inviteExtension.getGroupJid());
					room.setRoomName(inviteExtension.getGroupName());
					room.setInviterJid(packet.getFrom());
					inviteRooms.put(room.getRoomJid(), room);
					Util.saveInviteMessage(packet.getFrom(), inviteExtension.getGroupJid(), inviteExtension.getGroupName());
				} else if (askInExtension != null) {
					// 收到申请加群消息，尚未处理过的才保存
					UcRoom room = new UcRoom();
					room.setRoomJid(askInExtension.getGroupJid());
					room.setRoomName(askInExtension.getGroupName());
					room.setInviterJid(XmppUtil.getBareJid(askInExtension.getRegistJid()));
					if (!mGroupDao.isNoProcess(room.getRoomJid(), room.getInviterJid())) {
						Util.saveRegisterMseeage(askInExtension);
					}
				} else if (mucUser != null && mucUser.getInvite() != null) {
					// 邀请入群
					MultiUserChat muc;
					// Any other MUC invite, such as one from createTemporaryChatRoom with an empty
					// reason, is joined at once using the login name as nickname. The room info
					// goes into tGroupChatMap, not mJidRoomMap. The handle is stored only after
					// join succeeds, so a failed join leaves nothing behind.
					try {
						muc = new MultiUserChat(ConnectionUtils.getConnection(), packet.getFrom());
						muc.join(ConnectionUtils.loginName);
						mMucMap.put(packet.getFrom(), muc);
						getTempRoomByDiscoInfo(packet.getFrom(), null);
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (mucUser != null && mucUser.getDestroy() != null && !TextUtils.isEmpty(mucUser.getDestroy().getJid())) {
					// 说明该小组被删除了
					String Jid = mucUser.getDestroy().getJid();
					XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().remove(Jid);
					XmppEngine.getInstance().getGroupManager().getJidRoomMap().remove(Jid);
					XmppEngine.getInstance().getGroupManager().getOnlinePersonMap().remove(Jid);
					Util.delUC(Jid);
					mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupUpdate);
				}

			}

		};
		getConnection().addPacketListener(mJoinRoomListener, filter);

	}

	/**
	 * 取消群组监听
	 * */
	private void unRegisterJoinRoomListener() {
		if (null != mJoinRoomListener) {
			getConnection().removePacketListener(mJoinRoomListener);
		}
		mJoinRoomListener = null;
	}

	/**
	 * 群卡片交互协议
	 * 
	 * @param jid
	 *            群jid
	 */
	@Override
	public void sendGroupRequest(final String jid, XmppCallback xmppCallback) {
		// 发送获得群卡片请求包
		QueryUCGroup request = new QueryUCGroup(1, jid);
		// On reply, the joined-room map is rebuilt from GroupDao; the reply packet's own content
		// is not read.
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {
			@Override
			public void callback(Packet packet) {
				QueryUCGroup group = (QueryUCGroup) packet;
				updateMyRooms();
			}
		});
	}

	@Override
	public void sendGroupMembersRequest() {
	}

	@Override
	public void registerToGroup() {
		// Sends entry presence to every room currently in mJidRoomMap; no callback is used.
		registerToGroups(getJidRoomMap(), null);
	}

	// 获取UC群列表
	@Override
	public List<UcRoom> getUcGroups() {
		// Rooms are ordered by my affiliation, read from my latest presence in each room: owners,
		// then admins, then members. Example: A (owner), B (no presence), C (admin) come back as
		// A, C, B. A room with no presence or no MUC user extension counts as a member. Any other
		// affiliation string, such as none, puts the room in no list, so it is left out. Order
		// inside each group follows ConcurrentHashMap iteration, not insertion.
		List<UcRoom> list = new ArrayList<UcRoom>();
		List<UcRoom> ownerRooms = new ArrayList<UcRoom>();
		List<UcRoom> adminRomms = new ArrayList<UcRoom>();
		List<UcRoom> memberRooms = new ArrayList<UcRoom>();
		String roomJid;
		for (UcRoom room : mJidRoomMap.values()) {
			roomJid = room.getRoomJid();

			Presence presence = XmppEngine.getInstance().getStatusManager().getMyRommStatePresence(roomJid);
			if (presence == null) {// 自己的出席状态为空
				memberRooms.add(room);
			} else {
				MUCUser mu = (MUCUser) presence.getExtension("http://jabber.org/protocol/muc#user");
				if (mu == null) {
					memberRooms.add(room);
				} else {
					String affiliation = mu.getItem().getAffiliation();
					// Written back onto the shared UcRoom, so later readers of that room see the
					// affiliation found in this pass.
					room.setAfflication(affiliation);
					if (GROUP_MEMBER.equals(affiliation)) {
						memberRooms.add(room);
					} else if (GROUP_OWNER.equals(affiliation)) {
						ownerRooms.add(room);
					} else if (GROUP_ADMIN.equals(affiliation)) {
						adminRomms.add(room);
					}
				}
			}

		}
		list.addAll(ownerRooms);
		list.addAll(adminRomms);
		list.addAll(memberRooms);
		return list;
	}

	@Override
	public String getMyAffiliationByGroupJid(String roomJid) {
		// Falls back to member when no presence or extension exists; otherwise it returns the
		// server's string, which may be none of the three constants.
		String affiliation = GROUP_MEMBER;
		Presence presence = XmppEngine.getInstance().getStatusManager().getMyRommStatePresence(roomJid);

		if (presence != null) {
			MUCUser mu = (MUCUser) presence.getExtension("http://jabber.org/protocol/muc#user");
			if (mu != null) {
				affiliation = mu.getItem().getAffiliation();
			}
		}
		return affiliation;
	}

	@Override
	public Map<String, UcRoom> getJidRoomMap() {
		return mJidRoomMap;
	}

	@Override
	public Map<String, UcRoom> getJidDelRoomMap() {

		return mJidDelRoomMap;
	}

	@Override
	public void sendQueryGroupMembers(final String jid, XmppCallback xmppCallback) {
		// Addressed to the host part of the room JID. On reply, a fresh member map replaces the
		// room's previous one, keyed by member JID with avatar URLs filled in; a duplicate JID
		// keeps its last entry. A reply for a room not in mJidRoomMap is dropped.
		QueryUCGroup request = new QueryUCGroup(2, jid);
		String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				QueryUCGroup iq = (QueryUCGroup) packet;
				List<UcRoomMember> list = iq.getMembers();
				UcRoom room = mJidRoomMap.get(jid);
				if (room != null) {
					Map<String, UcRoomMember> memberMap = new ConcurrentHashMap<String, UcRoomMember>();
					for (UcRoomMember member : list) {
						member.setAvatar(FecUtil.getAvatarUrlByJid(member.getJid()));
						memberMap.put(member.getJid(), member);
					}
					room.setMemberMap(memberMap);
				}

			}
		});

	}

	@Override
	public void registerToGroups(Map<String, UcRoom> roomMap, XmppCallback xmppCallback) {
		// The xmppCallback argument is not used; each room gets its own fire-and-forget presence.
		for (String roomJid : roomMap.keySet()) {
			registerToGroup(roomJid);
		}
	}
	 private void registerToGroup(String roomJid) {
		Log.d(TAG, "注册群" + roomJid);
		Presence presence = new Presence(Presence.Type.available);
		presence.setTo(roomJid + "/" + ConnectionUtils.loginName);
		presence.setStatus(XmppEngine.getInstance().getStatusManager().getStatus());
		sendPacket(presence, null, null);
	}

	@Override
	public void queryServerGroup(String content, final String domain, boolean isAccurate, XmppCallback xmppCallback) throws TimeOutException {
		// The search mode string is accurate or indistinc. With an empty domain no "to" is set;
		// otherwise the reply's rooms are tagged with that domain, which requestToJoinRoom later
		// uses as the request target.
		String s = isAccurate ? "accurate"
				: "indistinc";
		QueryUCGroup request = new QueryUCGroup(3, content, s);
		request.setFrom(getConnection().getUser());
		if (!FecUtil.isNullString(domain)) {
			request.setTo(domain);
		}
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				QueryUCGroup result = (QueryUCGroup) packet;
				if (!FecUtil.isNullString(domain)) {
					for (UcRoom room : result.getRooms()) {
						room.setDomain(domain);
					}
				}
			}
		});
	}

	@Override
	public void setMsgStyleForGroup(final String jid, final String style, XmppCallback xmppCallback) {
		QueryUCGroup request;
		// style must be non-null because equals is called on it; accept selects one request code
		// and any other value selects the other. On reply, the cached room's style is updated only
		// if the room is in mJidRoomMap.
		if (style.equals("accept")) {
			request = new QueryUCGroup(11, jid);
		} else {
			request = new QueryUCGroup(10, jid);
		}
		String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.SET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				if (mJidRoomMap.get(jid) != null) {
					mJidRoomMap.get(jid).setRoomMsgStyle(style);
				}
			}
		});

	}

	@Override
	public boolean isAlreadyJoin(String roomJid) {
		// The null check is needed because ConcurrentHashMap.get throws on a null key. Joined
		// means present in mJidRoomMap.
		if (roomJid != null && mJidRoomMap.get(roomJid) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param room
	 *            要申请加入的群
	 * */
	@Override
	public void requestToJoinRoom(UcRoom room) {
		// Uses the room id rather than its JID and sends without callbacks, so the outcome is not
		// observed here.
		QueryUCGroup request = new QueryUCGroup(4, room.getRoomId());
		if (!FecUtil.isNullString(room.getDomain())) {
			request.setTo(room.getDomain());
		}
		sendPacket(request, null, null);
	}

	/**
	 * @param jid
	 *            群jid
	 * @param isQueryMember
	 *            是否紧接着查询群成员
	 * */
	@Override
	public void getRoomByDiscoInfo(final String jid, final boolean isQueryMember, XmppCallback xmppCallback) throws TimeOutException {
		DiscoverInfo di = new DiscoverInfo();
		di.setTo(jid);
		// 发送iq包查询该jid是否是群
		sendPacketWithTimeout(di, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				DiscoverInfo result = (DiscoverInfo) packet;
				// An existing cached room is reused, so fields such as the member map and style
				// survive the refresh. Only the first identity's name is taken.
				UcRoom room = mJidRoomMap.get(jid);
				if (room == null) {
					room = new UcRoom();
				}
				room.setRoomJid(jid);
				final Iterator<DiscoverInfo.Identity> it = result.getIdentities();
				DiscoverInfo.Identity identity = it.next();
				if (identity != null) {
					room.setRoomName(identity.getName());
				}
				// Stores the room and notifies observers before any cross-domain or member request
				// goes out.
				updateMap(jid, room);
				String host = XmppUtil.getHostFromJid(jid);
				// A room whose host differs from my connection host also gets a cross-domain
				// completion with accept, sent with the discovered name.
				if (!host.equals(ConnectionUtils.host)) {
					sendCrossDomainComplete(jid, identity.getName(), "accept");
				}

				if (isQueryMember) {
					sendQueryGroupMembers(jid, null);
				}
			}
		});
	}

	/**
	 * 已删除群聊
	 * */
	@Override
	public void getDelRoomByDiscoInfo(final String jid, XmppCallback xmppCallback) throws TimeOutException {
		// The entry is put in before the query, so if no reply comes it stays with the JID as its
		// name.
		UcRoom room = new UcRoom();
		room.setRoomName(jid);
		this.mJidDelRoomMap.put(jid, room);
		DiscoverInfo di = new DiscoverInfo();
		di.setTo(jid);
		sendPacketWithTimeout(di, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				DiscoverInfo result = (DiscoverInfo) packet;
				UcRoom room = mJidDelRoomMap.get(jid);
				if (room == null) {
					room = new UcRoom();
				}
				room.setRoomJid(jid);
				final Iterator<DiscoverInfo.Identity> it = result.getIdentities();
				DiscoverInfo.Identity identity = it.next();
				if (identity != null) {
					room.setRoomName(identity.getName());
				}
				mJidDelRoomMap.put(jid, room);

			}
		});

	}

	/**
	 * Same disco#info lookup as getRoomByDiscoInfo, but the result goes only into tGroupChatMap,
	 * with no observer notification and no member query.
	 */
	public void getTempRoomByDiscoInfo(final String jid, XmppCallback xmppCallback) throws TimeOutException {
		DiscoverInfo di = new DiscoverInfo();
		di.setTo(jid);
		// 发送iq包查询该jid是否是群
		sendPacketWithTimeout(di, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				DiscoverInfo result = (DiscoverInfo) packet;
				UcRoom room = tGroupChatMap.get(jid);
				if (room == null) {
					room = new UcRoom();
				}
				room.setRoomJid(jid);
				final Iterator<DiscoverInfo.Identity> it = result.getIdentities();
				DiscoverInfo.Identity identity = it.next();
				if (identity != null) {
					room.setRoomName(identity.getName());
				}
				tGroupChatMap.put(jid, room);

			}
		});
	}

	@Override
	public void getOnlineByDiscoItem(final String jid, XmppCallback xmppCallback) throws TimeOutException {
		// Despite its name this sends a disco#info query; a room not in mJidRoomMap gets a new
		// UcRoom that is not put into any map here.
		DiscoverInfo di = new DiscoverInfo();
		di.setTo(jid);
		sendPacketWithTimeout(di, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				DiscoverInfo result = (DiscoverInfo) packet;
				UcRoom room = mJidRoomMap.get(jid);
				if (room == null) {
					room = new UcRoom();
					room.setRoomJid(jid);
					final Iterator<DiscoverInfo.Identity> it = result.getIdentities();
					DiscoverInfo.Identity identity = it.next();
					if (identity != null) {
						room.setRoomName(identity.getName());
					}
				}

			}
		});
	}

	/**
	 * Every store through this helper notifies observers of a group update.
	 */
	private void updateMap(String jid, UcRoom room) {
		mJidRoomMap.put(jid, room);
		mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupUpdate);
	}

	@Override
	public void createUcRoom(String roomName, List<SelectContact> members) throws XMPPException {
		String roomJid = ConnectionUtils.loginName + "_" + System.currentTimeMillis() + "@conference." + ConnectionUtils.host;
		MultiUserChat muc = new MultiUserChat(ConnectionUtils.getConnection(), roomJid);
		muc.create(ConnectionUtils.loginName);
		// Under MUC rules a newly created room stays locked until its configuration form is
		// submitted, so the form must be sent before anyone can enter.
		Form form = muc.getConfigurationForm();
		Form answerForm = form.createAnswerForm();
		Iterator<FormField> fields = form.getFields();
		while (fields.hasNext()) {
			FormField field = fields.next();
			// Non-hidden fields with a variable first get their defaults so the form is complete,
			// and the answers below then override specific fields.
			if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {

				answerForm.setDefaultAnswer(field.getVariable());
			}
		}
		answerForm.setAnswer("muc#roomconfig_persistentroom", true);
		answerForm.setAnswer("muc#roomconfig_membersonly", true);
		answerForm.setAnswer("muc#roomconfig_allowinvites", false);
		answerForm.setAnswer("muc#roomconfig_changesubject", false);
		answerForm.setAnswer("muc#roomconfig_roomname", roomName);
		answerForm.setAnswer("muc#roomconfig_roomdesc", "");
		answerForm.setAnswer("muc#roomconfig_enablelogging", false);
		answerForm.setAnswer("x-muc#roomconfig_registration", true);
		muc.sendConfigurationForm(answerForm);

		// The handle must be stored before inviting, because inviteToRoom looks it up through the
		// engine's group manager map and does nothing without it.
		mMucMap.put(roomJid, muc);
		registerToGroup(roomJid);
		getRoomByDiscoInfo(roomJid, true, null);

		// Each invite carries BE_AGREE_JOIN as its reason, which the recipients' listener treats
		// as approval to join.
		for (SelectContact sc : members) {
			inviteToRoom(roomJid, roomName, sc.getJid(), null);
		}

	}
	@Override
	public void createUcRoomByJids(String roomName, List<String> jids) throws XMPPException {
		String roomJid = ConnectionUtils.loginName + "_" + System.currentTimeMillis() + "@conference." + ConnectionUtils.host;
		MultiUserChat muc = new MultiUserChat(ConnectionUtils.getConnection(), roomJid);
		muc.create(ConnectionUtils.loginName);
		setRoomConfigurationForm(muc, roomName);
		mMucMap.put(roomJid, muc);
		registerToGroup(roomJid);
		getRoomByDiscoInfo(roomJid, true, null);

		for (String string : jids) {
			inviteToRoom(roomJid, roomName, string, null);
		}
	}
	/**
	 * Also used by editRoomName, so a rename resubmits every setting below and resets them to
	 * these values.
	 */
	private void setRoomConfigurationForm(MultiUserChat muc, String roomName) throws XMPPException {
		Form form = muc.getConfigurationForm();
		Form answerForm = form.createAnswerForm();
		Iterator<FormField> fields = form.getFields();
		while (fields.hasNext()) {
			FormField field = fields.next();
			if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {

				answerForm.setDefaultAnswer(field.getVariable());
			}
		}
		answerForm.setAnswer("muc#roomconfig_persistentroom", true);
		answerForm.setAnswer("muc#roomconfig_membersonly", true);
		answerForm.setAnswer("muc#roomconfig_allowinvites", false);
		answerForm.setAnswer("muc#roomconfig_changesubject", false);
		answerForm.setAnswer("muc#roomconfig_roomname", roomName);
		answerForm.setAnswer("muc#roomconfig_roomdesc", "");
		answerForm.setAnswer("muc#roomconfig_enablelogging", false);
		answerForm.setAnswer("x-muc#roomconfig_registration", true);
		muc.sendConfigurationForm(answerForm);
	}
	@Override
	public void createTemporaryChatRoom(String roomName, String roomJid, List<String> membersJidList) {
		// The caller supplies the room JID. The room is not persistent, lets members invite, uses
		// the name as its description and sets no registration field. On XMPPException nothing is
		// invited or stored.
		MultiUserChat muc = new MultiUserChat(ConnectionUtils.getConnection(), roomJid);
		try {
			muc.create(ConnectionUtils.loginName);
			Form form = muc.getConfigurationForm();
			Form answerForm = form.createAnswerForm();
			Iterator<FormField> fields = form.getFields();
			while (fields.hasNext()) {
				FormField field = fields.next();
				if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {

					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			answerForm.setAnswer("muc#roomconfig_persistentroom", false);
			answerForm.setAnswer("muc#roomconfig_membersonly", true);
			answerForm.setAnswer("muc#roomconfig_allowinvites", true);
			answerForm.setAnswer("muc#roomconfig_changesubject", false);
			answerForm.setAnswer("muc#roomconfig_roomname", roomName);
			answerForm.setAnswer("muc#roomconfig_roomdesc", roomName);
			answerForm.setAnswer("muc#roomconfig_enablelogging", false);

			muc.sendConfigurationForm(answerForm);
		} catch (XMPPException e) {
			e.printStackTrace();
			return;
		}

		int len = membersJidList.size();
		for (int i = 0; i < len; i++) {
			// Skips myself by comparing the trimmed entry with loginName@host; an entry that
			// includes a resource or differs in case is still invited.
			if(!membersJidList.get(i).trim().equals(ConnectionUtils.loginName + "@" + ConnectionUtils.host)){
				// An empty reason makes recipients handle this in the listener's generic invite
				// branch, which joins at once.
				muc.invite(membersJidList.get(i), "");
			}
		}
		// Recorded in tGroupChatMap with me as owner, not in mJidRoomMap.
		UcRoom ur = new UcRoom();
		ur.setRoomJid(roomJid);
		ur.setRoomName(roomName);
		ur.setRoomOwner(ConnectionUtils.loginName + "@" + ConnectionUtils.host);
		tGroupChatMap.put(roomJid, ur);
		mMucMap.put(roomJid, muc);
	}

	@Override
	public void inviteToRoom(String roomJid, String roomName, String jid, XmppCallback xmppCallback) {
		// The handle comes from the engine's group manager map; with no handle the call does
		// nothing. xmppCallback is not used.
		MultiUserChat muc = XmppEngine.getInstance().getGroupManager().getMultiUserChatMap().get(roomJid);
		if (muc != null) {
			muc.invite(jid, BE_AGREE_JOIN);
		}
	}

	@Override
	public Map<String, SelectContact> getSelectForCreateRoom(List<String> existMember) {
		// LinkedHashMap keeps friends first in contact order, then enterprise-only contacts. An
		// enterprise record matching a friend replaces the friend's object but keeps its position,
		// and is typed both. A null existMember excludes nobody, and a missing sort letter becomes
		// #.
		Map<String, SelectContact> map = new LinkedHashMap<String, SelectContact>();
		// 获取所有IM好友放入列表中
		for (User contact : XmppEngine.getInstance().getContactManager().getContacts()) {
			if (!FecUtil.isNullString(contact.getJID()) && (existMember == null || !existMember.contains(contact.getJID()))) {
				SelectContact selectContact = new SelectContact();
				selectContact.setJid(contact.getJID());
				selectContact.setName(contact.getDisplayName());
				selectContact.setUc(contact.getUcId());
				selectContact.setType(SelectContact.SelectContactType.friend);
				selectContact.setSortLetter(contact.getSortLetters());
				selectContact.setAvatar(contact.getUrl());
				selectContact.setHomeTel(contact.getHomeTel());
				selectContact.setOfficeTel(contact.getOfficeTel());
				selectContact.setMobile1(contact.getMobile1());
				selectContact.setMobile2(contact.getMobile2());
				map.put(selectContact.getJid(), selectContact);
			}
		}
		List<SelectContact> list = mContactDao.getEnterpriseWithJid();
		for (SelectContact selectContact : list) {
			if (existMember != null && existMember.contains(selectContact.getJid())) {
				continue;
			}
			if (map.get(selectContact.getJid()) != null) {
				selectContact.setType(SelectContact.SelectContactType.both);
			} else {
				selectContact.setType(SelectContact.SelectContactType.enterprise);
			}
			if (FecUtil.isNullString(selectContact.getSortLetter())) {
				selectContact.setSortLetter("#");
			}
			map.put(selectContact.getJid(), selectContact);
		}
		return map;
	}

	@Override
	public Map<String, MultiUserChat> getMultiUserChatMap() {
		return mMucMap;
	}

	@Override
	public Map<String, Set<String>> getOnlinePersonMap() {
		return mOnlinePerson;
	}

	@Override
	public Map<String, UcRoom> getTGroupChatMap() {
		return tGroupChatMap;
	}

	/**
	 * 提升某user为管理员
	 * 
	 * @param memberJid
	 *            成员jid
	 * @param jid
	 *            群jid
	 * */
	@Override
	public void conferToAdmin(final String memberJid, final String jid, XmppCallback xmppCallback) {
		// 设置角色为admin
		QueryUCGroup request = new QueryUCGroup(7, memberJid, jid);
		request.setType(IQ.Type.SET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				// The room must be in mJidRoomMap when the reply arrives; the role is changed only
				// on a cached member.
				Map<String, UcRoomMember> memberMap = mJidRoomMap.get(jid).getMemberMap();
				if (memberMap != null && memberMap.get(memberJid) != null) {
					memberMap.get(memberJid).setRole("Admin");
				}

			}
		});

	}

	@Override
	public void removeAdmin(final String memberJid, final String jid, XmppCallback xmppCallback) {
		QueryUCGroup request = new QueryUCGroup(8, memberJid, jid);
		request.setType(IQ.Type.SET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				Map<String, UcRoomMember> memberMap = mJidRoomMap.get(jid).getMemberMap();
				if (memberMap != null && memberMap.get(memberJid) != null) {
					memberMap.get(memberJid).setRole("Member");
				}

			}
		});
	}

	// UC 踢出群成员
	@Override
	public void kickMember(final String memberJid, final String jid, XmppCallback xmppCallback) {

		// Unlike the role changes, a room missing from the cache is tolerated; the member is
		// dropped from the local map after the server replies.
		QueryUCGroup request = new QueryUCGroup(6, memberJid, jid);
		String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.SET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				UcRoom room = mJidRoomMap.get(jid);
				if (room == null) {
					return;
				}
				Map<String, UcRoomMember> memberMap = room.getMemberMap();
				if (memberMap != null && memberMap.get(memberJid) != null) {
					memberMap.remove(memberJid);
				}

			}
		});

	}

	@Override
	public void agreeToJoinGroup(final String jid, XmppCallback xmppCallback) {
		QueryUCGroup request = new QueryUCGroup(9, jid);
		String host = XmppUtil.getHostFromJid(jid);
		request.setType(IQ.Type.SET);
		request.setTo(host);
		sendPacket(request, xmppCallback, new XmppCallback() {
			@Override
			public void callback(Packet packet) {
				// After the server accepts, the same steps as an approval in the listener run:
				// store the handle, send presence, refresh with a member query.
				MultiUserChat muc = new MultiUserChat(ConnectionUtils.getConnection(), jid);
				mMucMap.put(jid, muc);
				registerToGroup(jid);
				try {
					getRoomByDiscoInfo(jid, true, null);
				} catch (TimeOutException e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void sendCrossDomainComplete(String groupJid, String groupName, String groupMsg) {
		// Sent without callbacks; called for rooms whose host differs from my connection host.
		QueryUCGroup request = new QueryUCGroup(12, groupName, groupJid, groupMsg);
		request.setType(IQ.Type.SET);
		sendPacket(request, null, null);
	}

	private void sendCrossDomainQuite(String groupJid) {
		QueryUCGroup request = new QueryUCGroup(13, groupJid);
		request.setType(IQ.Type.SET);
		sendPacket(request, null, null);
	}

	// 退出UC群
	@Override
	public void quitUCGroup(final String jid, XmppCallback xmppCallback) {
		// On reply the room, handle and online entries are removed, and a room on another host
		// also gets a cross-domain quit. tGroupChatMap is left unchanged.
		QueryUCGroup request = new QueryUCGroup(5, jid);
		final String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.SET);

		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
				mJidRoomMap.remove(jid);
				mMucMap.remove(jid);
				mOnlinePerson.remove(jid);
				if (!ConnectionUtils.host.equals(host)) {
					sendCrossDomainQuite(jid);
				}
			}
		});
	}

	@Override
	public void destoryTempChat() {
		// Only deletes the last-message records of each temporary room; the rooms stay in
		// tGroupChatMap and their MUC handles are kept.
		if (tGroupChatMap != null && tGroupChatMap.size() > 0) {
			for (UcRoom ur : tGroupChatMap.values()) {
				MessageDao.getInstance().deleteLastMsgByJid(ur.getRoomJid());
			}
		}
	}

	@Override
	public void updateMyRooms() {
		// Builds a new map and swaps the field, instead of clearing the old one, so code iterating
		// the old map is not disturbed. Rooms with the same JID keep the last one read.
		List<UcRoom> list = mGroupDao.getUcGroups();
		Map<String, UcRoom> map = new ConcurrentHashMap<String, UcRoom>();
		for (UcRoom room : list) {
			map.put(room.getRoomJid(), room);
		}
		mJidRoomMap = map;
		mObserveable.notifyUpdateType(XmppObservable.UpdateType.groupUpdate);
	}

	@Override
	public void sendQueryGroupFiles(String jid, int page, int pageSize, XmppCallback xmppCallback) {
		Map<String, String> attMap = new HashMap<String, String>();
		// Paging values are sent as strings. The internal callback does nothing, so only
		// xmppCallback sees the reply.
		attMap.put("page", page + "");
		attMap.put("pageSize", pageSize + "");
		GroupFileOpProvider request = new GroupFileOpProvider(GroupFileOpProvider.OP_QUERY, jid, attMap);
		String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
			}
		});

	}

	@Override
	public void sendUploadGroupFileACK(String jid, String size, XmppCallback xmppCallback) {
		Map<String, String> attMap = new HashMap<String, String>();
		attMap.put("size", size);

		// Unlike the query and delete requests, this and the upload-done request set no explicit
		// "to".
		GroupFileOpProvider request = new GroupFileOpProvider(GroupFileOpProvider.OP_AUTH, jid, attMap);
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
			}
		});
	}

	@Override
	public void sendUploadGroupFileDone(String jid, String size, String path, String name, XmppCallback xmppCallback) {
		Map<String, String> attMap = new HashMap<String, String>();
		attMap.put("size", size);
		attMap.put("path", path);
		attMap.put("name", name);
		GroupFileOpProvider request = new GroupFileOpProvider(GroupFileOpProvider.OP_UPLOAD, jid, attMap);
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
			}
		});
	}

	@Override
	public void deleteGroupFile(String jid, String id, XmppCallback xmppCallback) {
		Map<String, String> attMap = new HashMap<String, String>();
		attMap.put("id", id);
		GroupFileOpProvider request = new GroupFileOpProvider(GroupFileOpProvider.OP_DELETE, jid, attMap);
		String host = XmppUtil.getHostFromJid(jid);
		request.setTo(host);
		request.setType(IQ.Type.GET);
		sendPacket(request, xmppCallback, new XmppCallback() {

			@Override
			public void callback(Packet packet) {
			}
		});

	}

	@Override
	public void editRoomName(String roomJid, String name, XmppCallback xmppCallback) throws Exception {
		// Requires a handle stored during this manager's run; otherwise a plain Exception is
		// thrown. After resubmitting the configuration, disco refreshes the name without a member
		// query, passing the caller's callback.
		MultiUserChat muc = getMultiUserChatMap().get(roomJid);
		if (muc == null) {
			throw new Exception();
		}

		setRoomConfigurationForm(muc, name);
		getRoomByDiscoInfo(roomJid, false, xmppCallback);

	}

	@Override
	public String getRoomNameByJid(String jid) {
		// Read from GroupDao, not from the in-memory maps.
		return mGroupDao.getRoomNameByJid(jid);
	}

}
