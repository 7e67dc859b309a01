/*
 * Holds the logged-in user's personal and enterprise contact lists in memory, loaded from the
 * local database through ContactDao and given display names, pinyin and sort letters, and sends
 * Contacts IQs to the server to query, add, update and delete contacts. start() registers three
 * listeners on the connection: a roster listener that refreshes contact status, a presence
 * listener that runs the subscribe/subscribed/unsubscribe/unsubscribed friend handshake, and a
 * packet listener that reloads contacts when the server reports personal changes. Most server
 * replies end in updateContactsList(), which rebuilds the cached list and notifies observers.
 * Search helpers match letters, T9 digit strings and phone numbers against cached lists and return
 * SelectContact rows.
 */
package com.fenvero.acrophone.xmpp;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bw.acrophone.Engine;
import com.bw.acrophone.PinYin4j;
import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Provider.ServerDomainName;
import com.bw.acrophone.Utils.ContactUtil;
import com.bw.acrophone.Utils.T9Helper;
import com.bw.asmack.UC.VcardNameExtension;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.comm.ContextVcard;
import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.util.FecUtil;
import com.fenvero.acrophone.xmpp.data.AccidentDao;
import com.fenvero.acrophone.xmpp.data.ContactDao;
import com.fenvero.acrophone.xmpp.data.bean.Accident;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.SearchContact;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.SelectContact.PhoneType;
import com.fenvero.acrophone.xmpp.model.SelectContact.SelectContactType;
import com.fenvero.acrophone.xmpp.model.SmallContact;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * getConnection(), sendPacket, sendPacketWithTimeout and mObserveable are not declared here, so
 * they come from BaseManager; every network call and every observer notification in this class
 * goes through them.
 */
public class ContactManager extends BaseManager implements IContactManager {

    private static final String TAG = ContactManager.class.getCanonicalName();
    private ContactDao mContactDao = new ContactDao();
    private AccidentDao mAccidentDao = new AccidentDao();
    /**
     * Sorted personal contacts. updateContactsList replaces the reference with a fully built list
     * instead of editing it in place, so a caller that got the old list from getContacts keeps a
     * consistent snapshot; status fields of the User objects are still changed in place by the
     * listeners.
     */
    private List<User> mContactsCopy = new ArrayList<User>();
    /**
     * Enterprise contacts, replaced as a whole by updateEnterpriseContacts; the letter and string
     * searches and ucExist(String) read this list, so they find nothing until it has been loaded
     * once.
     */
    private List<User> mEnterpriseContacts = new ArrayList<User>();
    /**
     * Incoming friend requests waiting for an answer. Listener threads add to it while UI code
     * reads it, hence the synchronized wrapper; iteration still needs the list's own lock, as
     * removeFromNewFriend takes it.
     */
    private List<User> mNewFriends = Collections.synchronizedList(new ArrayList<User>());
    /**
     * Search cache built by initQueryContactList; it stays null until the first number search,
     * which then fills it.
     */
    private List<SearchContact> mSearchContacts;
    /**
     * Value getGroupId returns when a member has no group; getContactDetail then leaves the user's
     * group id unset.
     */
    public static final int GROUP_ID_NULL = 0;
    /**
     * Group name looked up per login to get the group id used whenever a contact or friend is
     * added without one.
     */
    public static final String DEFAULT_GROUP = "Default Group";
    /**
     * Reason given to a new friend request when the sender's presence status carries none.
     */
    public static final String DEFAULT_SUB_REASON = "添加好友";
    /**
     * The three personal markers below are matched with contains() by the contact packet filter,
     * so any server msg type that includes one of them triggers a reload.
     */
    public static final String PERSONAL_CONTACT_ADD = "personal_contact_add";
    public static final String PERSONAL_CONTACT_DEL = "personal_contact_del";
    public static final String PERSONAL_CONTACT_UPDATE = "personal_contact_update";
    /**
     * Msg type sent by sendContactRequest; the reply is checked for it again, per element, to
     * decide which list to reload.
     */
    public static final String CONTACTS_QUERY = "contacts_query";
    /**
     * Picks which element of the Contacts IQ (personal or enterprise) receives the query msg type
     * in sendContactRequest.
     */
    enum ContactsType {
        personal, enterprise
    }
    /**
     * Listener references are kept so the matching unregister method can remove exactly the
     * instance that was added; each is null while not registered.
     */
    private RosterListener mRosterListener;
    private PacketListener mContactPacketListener;
    private PacketListener mSubPresenceListener;
    /**
     * Result of getContactType; the order of checks there decides which value wins when several
     * could apply.
     */
    public enum ContactType {
        outer,      //从电话号码添加
        friend,     //已有好友
        enterprise, //企业联系人
        reference,  //由好友引用而添加
        stranger,   //陌生人添加
    }

    /**
     * Returns the live field, not a copy; after the next updateContactsList the caller's list is
     * no longer the current one.
     */
    @Override
    public List<User> getContacts() {
        return mContactsCopy;
    }

    /**
     * The returned list is the synchronized one, so a caller that iterates it must hold its lock
     * just as removeFromNewFriend does.
     */
    @Override
    public List<User> getNewFriends() {
        return mNewFriends;
    }

    /**
     * Pending requests are cleared before listening again, so a restart does not show requests
     * from the previous session. Each register method first removes any listener it registered
     * earlier, so calling start twice does not add duplicates.
     */
    @Override
    public boolean start() {
        mNewFriends.clear();
        registerRosterListener();
        registerSubPresenceListener();
        registerContactPacketListener();
        return true;
    }

    @Override
    public boolean reset() {
        // Removes all three listeners and registers fresh ones against whatever getConnection()
        // returns now.
        stop();
        start();
        return false;
    }

    @Override
    public boolean stop() {
        unRegisterRosterListener();
        unRegisterSubPresenceListener();
        unRegisterContactPacketListener();
        return true;
    }

    /**
     * Reads the personal contacts of ConnectionUtils.loginName from the database, fills display
     * name, pinyin and sort letter for each, sorts, swaps the cached list and notifies observers
     * with the contacts update type. It runs on whichever thread calls it, including packet
     * listener threads.
     */
    @Override
    public void updateContactsList() {
        Log.d(TAG, "调用更新联系人函数");
        List<User> tmpList = mContactDao.getPersonalContacts(ConnectionUtils.loginName);
        List<User> userList = new ArrayList<User>();
        for (User contact : tmpList) {
            setNameAndLetter(contact);
            userList.add(contact);
        }
        //排序
        FecUtil.sortUserList(userList);
        // Assigned only after sorting, so readers never see a partly built or unsorted list.
        mContactsCopy = userList;
        mObserveable.notifyUpdateType(XmppObservable.UpdateType.contacts);
    }

    /**
     * Same load-name-sort-swap sequence for enterprise contacts, but with the enterprise naming
     * variant, which also fills the tone-less pinyin and abbreviation the letter search needs;
     * unlike updateContactsList it sends no notification.
     */
    @Override
    public void updateEnterpriseContacts() {
        List<User> tmpList = mContactDao.getEnterpriseContacts();
        for (User contact : tmpList) {
            setNameAndLetterForEnterprise(contact);
        }
        //排序
        FecUtil.sortUserListNew(tmpList);
        mEnterpriseContacts = tmpList;
    }

    /**
     * Recomputes names and letters on the current cached objects without reloading from the
     * database.
     */
    private void updateContactsName() {
        for (User contact : mContactsCopy) {
            setNameAndLetter(contact);

        }
    }

    /**
     * Display name priority is nick, then member name, then UC id; nick and member name are
     * skipped when empty or equal to the UC id. Example: nick "8001", member name "Li Lei", UC
     * "8001" gives display name "Li Lei". Pinyin is stored lower case and the sort letter comes
     * from its first character.
     */
    private void setNameAndLetter(User contact) {
        String strMemberName = contact.getMemberName();
        String strJid = contact.getJID();
        String strNick = contact.getName();
        String strUc = contact.getUcId();

        //设置显示名
        if (!FecUtil.isNullString(strNick) && !FecUtil.equals(strNick, strUc)) {
            contact.setDisplayName(strNick);
        } else if (!FecUtil.isNullString(strMemberName) && !FecUtil.equals(strMemberName, strUc)) {
            contact.setDisplayName(strMemberName);
        } else {
            contact.setDisplayName(strUc);
        }

        //设置拼音
        String pinyin = PinYin4j.getPinYinWithTone(contact.getDisplayName());
        contact.setPinyin(pinyin.toLowerCase());

        //设置首字母
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            String word = "" + pinyin.charAt(0);
            if (word.matches("[a-zA-Z]")) {
                contact.setSortLetters(word.toUpperCase());
            } else {
                contact.setSortLetters("#");
            }

        } else {
            contact.setSortLetters("#");
        }

    }

    /**
     * Same display name and sort letter rules as setNameAndLetter, plus the tone-less spaced
     * pinyin and head-character abbreviation that searchContactByLetters splits and matches
     * against.
     */
    private void setNameAndLetterForEnterprise(User contact) {
        String strMemberName = contact.getMemberName();
        String strJid = contact.getJID();
        String strNick = contact.getName();
        String strUc = contact.getUcId();

        //设置显示名
        if (!FecUtil.isNullString(strNick) && !FecUtil.equals(strNick, strUc)) {
            contact.setDisplayName(strNick);
        } else if (!FecUtil.isNullString(strMemberName) && !FecUtil.equals(strMemberName, strUc)) {
            contact.setDisplayName(strMemberName);
        } else {
            contact.setDisplayName(strUc);
        }

        //设置拼音，有声调
        String pinyin = PinYin4j.getPinYinWithTone(contact.getDisplayName());
        String displayName = contact.getDisplayName();
        contact.setPinyin(pinyin.toLowerCase());
        //设置拼音，无声调
        contact.setPinyinNoTone(PinYin4j.getPinYinWithSpace(displayName).toLowerCase());
        //设置拼音缩写
        contact.setPinyinShort(PinYin4j.getPinYinHeadChar(displayName).toLowerCase());

        //设置首字母
        if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
            String word = "" + pinyin.charAt(0);
            if (word.matches("[a-zA-Z]")) {
                contact.setSortLetters(word.toUpperCase());
            } else {
                contact.setSortLetters("#");
            }

        } else {
            contact.setSortLetters("#");
        }

    }

    /**
     * Display name only, with the same priority as setNameAndLetter and no pinyin work; used for
     * request senders and phone search results, which never need a sort letter.
     */
    private void setName(User contact) {
        String strMemberName = contact.getMemberName();
        String strNick = contact.getName();
        String strUc = contact.getUcId();

        //设置显示名
        if (!FecUtil.isNullString(strNick) && !FecUtil.equals(strNick, strUc)) {
            contact.setDisplayName(strNick);
        } else if (!FecUtil.isNullString(strMemberName) && !FecUtil.equals(strMemberName, strUc)) {
            contact.setDisplayName(strMemberName);
        } else {
            contact.setDisplayName(strUc);
        }
    }

    @Override
    public void sendPersonalContactRequest(XmppCallback xmppCallback) {
        sendContactRequest(ContactsType.personal, xmppCallback);
    }

    @Override
    public void sendEnterpriseContactRequest(XmppCallback xmppCallback) {
        sendContactRequest(ContactsType.enterprise, xmppCallback);
    }

    /**
     * Builds a Contacts IQ carrying the query msg type in the chosen element and sends it. The
     * internal callback looks at which elements of the reply carry the query type, not at
     * contactType, and reloads the personal list, the enterprise list, or both from the database
     * accordingly.
     */
    private void sendContactRequest(ContactsType contactType, XmppCallback xmppCallback) {
        Contacts contactIQ = new Contacts();
        switch (contactType) {
            case personal:
                contactIQ.personal.setMsgType(CONTACTS_QUERY);
                break;
            case enterprise:
                contactIQ.enterprise.setMsgType(CONTACTS_QUERY);
                break;
            default:
                break;
        }
        sendPacket(contactIQ, xmppCallback, new XmppCallback() {
            @Override
            public void callback(Packet response) {
                Contacts iq = (Contacts) response;
                if (iq.personal.getTagMsgType() != null && iq.personal.getTagMsgType().contains(CONTACTS_QUERY)) {
                    updateContactsList();
                }
                if (iq.enterprise.getTagMsgType() != null && iq.enterprise.getTagMsgType().contains(CONTACTS_QUERY)) {
                    updateEnterpriseContacts();
                }
            }

        });
    }

    /**
     * Drops the resource and lower-cases: "Bob@host/phone" becomes "bob@host". Input without "/"
     * is only lower-cased.
     */
    private String getBareJID(String from) {
        return from.split("/")[0].toLowerCase();
    }

    /**
     * Converts the UC number to a JID on the current host and continues with addFriend.
     */
    @Override
    public void addFriendByUc(final String uc, final String memberId, final String groupId, XmppCallback callback) throws XMPPException {
        String jid = XmppUtil.getJidByUc(uc, ConnectionUtils.host);
        addFriend(jid, memberId, groupId, true, callback);
    }

    @Override
    public void addFriend(final String jid, final String memberId, final String groupId, boolean isByUC, final XmppCallback callback) throws XMPPException {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        String host = jid.split("@")[1];
        iq.setTo(host);
        iq.personal.setMsgType("user_get");
        iq.personal.item.jid = jid;
        sendPacketWithTimeout(iq, callback, new XmppCallback() {
            @Override
            public void callback(Packet response) {
                Contacts iq = (Contacts) response;
                if (iq.getType() == IQ.Type.RESULT) {
                    sendFriendAdd(jid, memberId, groupId, false);
                } else {
                    Log.d(TAG, "要添加的用户不存在");
                }
            }
        });

    }

    /**
     * Sends friend_add with the jid, the member id when given and a group id, falling back to the
     * default group. An ERROR reply notifies sendAddFriendRequestFail. Otherwise, when answering
     * someone's request, it first approves them and drops the pending entry; in every success case
     * it then subscribes to them and fetches the friend record; self-initiated adds also notify
     * sendAddFriendRequestSuccess.
     */
    private void sendFriendAdd(final String jid, String memberId, String groupId, final boolean isAsked) {
        Contacts iq = new Contacts();
        iq.personal.setMsgType("friend_add");
        if (!FecUtil.isNullString(memberId)) {
            iq.personal.item.memberID = memberId;
        }
        if (FecUtil.isNullString(groupId)) {
            // Default group id is looked up for the current login and turned into a string for the
            // IQ.
            groupId = "" + mContactDao.getGroupIdByGroupName(DEFAULT_GROUP, ConnectionUtils.loginName);
        }
        iq.personal.item.jid = jid;
        iq.personal.group.newGroupId = groupId;

        sendPacket(iq, null, new XmppCallback() {
            @Override
            public void callback(Packet response) {
                Contacts iq = (Contacts) response;
                if (iq.getType() == IQ.Type.ERROR) {
                    notifyByUserAndType(null, XmppObservable.UpdateType.sendAddFriendRequestFail);
                } else {
                    if (isAsked) {
                        //已经发出请求，并等待，现在同意
                        sendSubscribed(jid);
                        removeFromNewFriend(jid);
                    }
                    sendSubscribeAndGetFriend(jid);
                    if (!isAsked) {
                        //不是同意，而是自己主动的添加
                        notifyByUserAndType(null, XmppObservable.UpdateType.sendAddFriendRequestSuccess);
                    }
                }
            }

        });
    }


    /**
     * Linear scan of the personal list returning the first contact whose JID equals jid, or null
     * when jid is null or not found; callers pass bare lower-cased JIDs from getBareJID.
     */
    @SuppressWarnings("UnnecessaryLabelOnContinueStatement")
    private User getContactByJid(String jid) {
        User result = null;
        outer:
        for (User u : mContactsCopy) {
            if (jid != null && FecUtil.equals(jid, u.getJID())) {
                result = u;
                break outer;
            }
        }
        return result;
    }

    /**
     * Same scan keyed on UC id, returning null for a null or unknown id.
     */
    @SuppressWarnings("UnnecessaryLabelOnContinueStatement")
    private User getContactByUc(String uc) {
        User result = null;
        outer:
        for (User u : mContactsCopy) {
            if (uc != null && FecUtil.equals(uc, u.getUcId())) {
                result = u;
                break outer;
            }
        }
        return result;
    }

    /**
     * Removes the contact listener if present and clears the field so a later register starts
     * clean.
     */
    private void unRegisterContactPacketListener() {
        if (mContactPacketListener != null) {
            getConnection().removePacketListener(mContactPacketListener);
        }
        mContactPacketListener = null;
    }

    /**
     * The filter passes only RESULT Contacts IQs whose personal msg type contains one of the add,
     * delete or update markers; every such packet causes a full reload rather than an incremental
     * change, so the packet body is never read.
     */
    private void registerContactPacketListener() {
        if (mContactPacketListener != null) {
            getConnection().removePacketListener(mContactPacketListener);
        }
        PacketFilter filter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Contacts) {
                    Contacts iq = (Contacts) packet;
                    if (iq.getType() == IQ.Type.RESULT) {
                        if (!FecUtil.isNullString(iq.personal.getTagMsgType()) &&
                                (iq.personal.getTagMsgType().contains(PERSONAL_CONTACT_ADD)
                                        || iq.personal.getTagMsgType().contains(PERSONAL_CONTACT_DEL)
                                        || iq.personal.getTagMsgType().contains(PERSONAL_CONTACT_UPDATE))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        };
        mContactPacketListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                updateContactsList();
            }

        };
        getConnection().addPacketListener(mContactPacketListener, filter);
    }


    /**
     * The roster is fetched before the null check, so this needs a connection even when no
     * listener was registered.
     */
    private void unRegisterRosterListener() {
        Roster roster = getConnection().getRoster();
        if (mRosterListener != null) {
            roster.removeRosterListener(mRosterListener);
        }
        mRosterListener = null;
    }

    /**
     * entriesAdded only logs; entriesUpdated and presenceChanged find the cached contact for the
     * bare JID, recompute its status from the roster entry and notify contactStatus.
     */
    private void registerRosterListener() {
        final Roster roster = getConnection().getRoster();
        if (mRosterListener != null) {
            roster.removeRosterListener(mRosterListener);
        }
        mRosterListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
                for (String user : addresses) {
                    RosterEntry rosterEntry = roster.getEntry(user);
                    Log.d(TAG, "entriesAdded" + rosterEntry.toString());
                }
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                for (String user : addresses) {
                    RosterEntry rosterEntry = roster.getEntry(user);
                    Log.d(TAG, "entriesUpdated" + rosterEntry.toString());
                    // contact is null for JIDs outside the personal list; updateContactStatus then
                    // returns at once, yet the notification on the next lines is still sent.
                    User contact = getContactByJid(user);

                    updateContactStatus(contact, rosterEntry);
                    mObserveable.notifyUpdateType(XmppObservable.UpdateType.contactStatus);
                }
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                Log.d("", "");
            }

            @Override
            public void presenceChanged(Presence presence) {
                // Presence arrives from a full JID with resource, so it is reduced to the bare JID
                // both for the roster lookup and for matching the cached contact.
                RosterEntry re = roster.getEntry(getBareJID(presence.getFrom()));
                String jid = getBareJID(presence.getFrom());
                User contact = getContactByJid(jid);
                updateContactStatus(contact, re);
                mObserveable.notifyUpdateType(XmppObservable.UpdateType.contactStatus);
            }
        };

        roster.addRosterListener(mRosterListener);
    }

    private void unRegisterSubPresenceListener() {
        if (mSubPresenceListener != null) {
            getConnection().removePacketListener(mSubPresenceListener);
        }
        mSubPresenceListener = null;
    }

    /**
     * The filter accepts only the four subscription presence types, leaving ordinary availability
     * presence to the roster listener. The handler resolves the roster entry and cached contact
     * for the sender and dispatches by type; either may be null, e.g. for a stranger with no
     * roster entry.
     */
    private void registerSubPresenceListener() {
        if (mSubPresenceListener != null) {
            getConnection().removePacketListener(mSubPresenceListener);
        }
        PacketFilter filter = new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                if (packet instanceof Presence) {
                    Presence presence = (Presence) packet;
                    switch (presence.getType()) {
                        case subscribe:
                        case subscribed:
                        case unsubscribe:
                        case unsubscribed:
                            return true;
                        default:
                            return false;
                    }
                }
                return false;
            }
        };

        mSubPresenceListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {

                Presence presence = (Presence) packet;
                Log.d(TAG, presence.toXML());
                Roster roster = getConnection().getRoster();
                RosterEntry re = roster.getEntry(getBareJID(presence.getFrom()));

                String jid = getBareJID(presence.getFrom());
                User contact = getContactByJid(jid);
                Log.e(TAG, "sub Pre" + presence.getType());
                switch (presence.getType()) {
                    case subscribe:
                        processSubscribe(contact, re, presence);
                        break;
                    case subscribed:
                        processSubscribed(contact, re);
                        break;
                    case unsubscribed:
                        processUnsubscribed(contact, re);
                        break;
                    case unsubscribe:
                        processUnsubscribe(contact, re);
                        break;

                }
            }
        };
        getConnection().addPacketListener(mSubPresenceListener, filter);
    }

    /**
     * No entry, or type none: someone we have no subscription with wants to add us, so a
     * new-friend record is built, queued and announced twice, once as a list change and once with
     * the sender's name. Type to: we already subscribe to them, so this is the reciprocal request,
     * approved automatically and reported as friendBeAgreed. Other types do nothing.
     */
    private void processSubscribe(User contact, RosterEntry re, Presence presence) {
        if (re == null || re.getType() == RosterPacket.ItemType.none) {
            Log.d(TAG, "对方想加我为好友，主动订阅我");
            User newFriend = getNewFriend(presence);
            mNewFriends.add(newFriend);
            mObserveable.notifyUpdateType(XmppObservable.UpdateType.newFriends);
            notifyByUserAndType(newFriend, XmppObservable.UpdateType.newFriends);

        } else if (re.getType() == RosterPacket.ItemType.to) {
            Log.d(TAG, "这是一条订阅别人之后他订阅我的消息，要自动回复subscribed");
            sendSubscribed(re.getUser());
            notifyByUserAndType(contact, XmppObservable.UpdateType.friendBeAgreed);
        }
    }

    /**
     * Builds a request record: member name from the vcardName extension when present, else from
     * the database by bare JID; request reason from the status; UC id from the JID; then the
     * display name via setName.
     */
    private User getNewFriend(Presence presence) {
        User user = new User();
        String jid = XmppUtil.getBareJid(presence.getFrom());
        PacketExtension pe = presence.getExtension("vcardName", "jabber:client");
        if (pe != null) {
            VcardNameExtension vne = (VcardNameExtension) pe;
            user.setMemberName(vne.getVcardName());
        } else {
            String memberName = mContactDao.getMemberNameByJid(jid);
            user.setMemberName(memberName);
        }
        // The reason sits after a second "@@" marker. Example: status "@@abc@@hello" gives
        // substring(2) = "abc@@hello", and the text after its "@@" is "hello". A status like
        // "x@@y" becomes "@y", which has no marker, so no reason is taken.
        if (!TextUtils.isEmpty(presence.getStatus()) && presence.getStatus().contains("@@")) {
            String str = presence.getStatus().substring(2, presence.getStatus().length());
            if (!TextUtils.isEmpty(str) && str.contains("@@")) {
                String reason = str.substring(str.indexOf("@@") + 2, str.length());
                if (!TextUtils.isEmpty(reason)) {
                    user.setSubscribReason(reason);
                }
            }
        }
        user.setUcId(FecUtil.getUcFromJid(jid));
        setName(user);
        user.setJID(jid);
        // Falls back to DEFAULT_SUB_REASON when no non-empty reason was parsed.
        if (TextUtils.isEmpty(user.getSubscribReason())) {
            user.setSubscribReason(DEFAULT_SUB_REASON);
        }
        user.setUcId(FecUtil.getUcFromJid(presence.getFrom()));
        return user;
    }

    /**
     * Asks the server for the friend record of jid; the reply is not inspected, it only triggers a
     * reload of the personal list from the database.
     */
    private void getFriendFromServer(final String jid) {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("friend_get");
        iq.personal.item.jid = jid;
        sendPacket(iq, null, new XmppCallback() {
            @Override
            public void callback(Packet p) {
                Contacts iq = (Contacts) p;
                updateContactForFriendGet(iq);
            }
        });
    }

    /**
     * friend_del with delRecord "1" or "0" taken from bRemoveRecord; unlike deleteFriendFromServer
     * it passes no caller callback, and the reply triggers a reload.
     */
    private void deleteFriendFromServerForRejected(String jid, boolean bRemoveRecord) {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("friend_del");
        iq.personal.item.jid = jid;
        if (bRemoveRecord) {
            iq.personal.setDelRecord("1");
        } else {
            iq.personal.setDelRecord("0");
        }
        sendPacket(iq, null, new XmppCallback() {
            @Override
            public void callback(Packet p) {
                Contacts iq = (Contacts) p;
                updateContactForFriendDel(iq);
            }
        });
    }

    /**
     * Same friend_del request, with the caller's callback handed to sendPacket along with the
     * internal reload.
     */
    private void deleteFriendFromServer(final String jid, boolean bRemoveRecord, XmppCallback callback) {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("friend_del");
        iq.personal.item.jid = jid;
        if (bRemoveRecord) {
            iq.personal.setDelRecord("1");
        } else {
            iq.personal.setDelRecord("0");
        }
        sendPacket(iq, callback, new XmppCallback() {
            @Override
            public void callback(Packet p) {
                Contacts iq = (Contacts) p;
                updateContactForFriendDel(iq);
            }
        });
    }

    /**
     * Both reply handlers ignore the IQ contents and reload the whole personal list.
     */
    private void updateContactForFriendGet(Contacts iq) {
        updateContactsList();
    }

    private void updateContactForFriendDel(Contacts iq) {
        updateContactsList();
    }

    /**
     * Holds the list lock while iterating because a synchronized list does not guard iteration; it
     * removes only the first matching entry and breaks at once, so the loop never continues over a
     * modified list. Returns false for a null or empty jid or no match.
     */
    private boolean removeFromNewFriend(String jid) {
        boolean bResult = false;
        if (!FecUtil.isNullString(jid)) {
            synchronized (mNewFriends) {
            for (User user : mNewFriends) {
                if (FecUtil.equals(jid, user.getJID())) {
                    mNewFriends.remove(user);
                    mObserveable.notifyUpdateType(XmppObservable.UpdateType.removeNewFriend);
                    bResult = true;
                    break;
                }
            }
            }
        }
        return bResult;
    }

    /**
     * Type to: our own request was approved, only logged. Type both: we accepted their request and
     * subscribed back, and their automatic approval completes the mutual subscription, reported as
     * becomeFriend.
     */
    private void processSubscribed(User contact, RosterEntry re) {
        if (re.getType() == RosterPacket.ItemType.to) {
            Log.d(TAG, "我主动订阅对方，获得了他的同意");
        } else if (re.getType() == RosterPacket.ItemType.both) {
            Log.d(TAG, "对我主动订阅我，我同意了之后，自动订阅他，收到他自动同意");
            notifyByUserAndType(contact, XmppObservable.UpdateType.becomeFriend);
        }
    }

    /**
     * Puts the user's display name, or "[]" when user is null, under "name" in a bundle sent with
     * the update type; exceptions are caught and logged so they do not escape into the listener
     * thread that called it.
     */
    private void notifyByUserAndType(User user, XmppObservable.UpdateType type) {
        try {
            Bundle bundle = new Bundle();
            String name = "[]";
            if(user != null){
                name = user.getDisplayName();
            }
            bundle.putString("name", name);
            XmppObservable.UpdateData updateData = new XmppObservable.UpdateData(type, bundle);
            mObserveable.notifyUpdateDate(updateData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "notifyByUserAndType error");
        }
    }

    /**
     * Acts only when both the cached contact and roster entry exist. Type to means the other side
     * removed us: the server record is deleted with its history, the roster entry dropped and
     * friendBeDeleted sent. Type none means both sides have now dropped the subscription; it is
     * only logged.
     */
    private void processUnsubscribe(User contact, RosterEntry re) {
        if (contact == null) {
            Log.d(TAG, "processUnsubscribe contact is null");
        } else if (re == null) {
            Log.d(TAG, "processUnsubscribe rosterEntry is null");
        } else if (re.getType() == RosterPacket.ItemType.to) {
            Log.d(TAG, "对方删除好友关系，取消了对我的订阅");
            deleteFriendFromServer(contact.getJID(), true, null);
            deleteRosterEntry(re);
            notifyByUserAndType(contact, XmppObservable.UpdateType.friendBeDeleted);
        } else if (re.getType() == RosterPacket.ItemType.none) {
            Log.d(TAG, "我删除好友关系，取消订阅对方后，对方也取消了对我的订阅");

        }
    }

    /**
     * Type none on an unsubscribed presence means our pending request was refused: notify, remove
     * the roster entry, then tell the server, using the roster entry's user when the sender is not
     * in the personal list.
     */
    private void processUnsubscribed(User contact, RosterEntry re) {
        //拒绝好友请求
        if (re != null && re.getType() == RosterPacket.ItemType.none) {
            Log.d(TAG, "他拒绝了我的好友请求");

            notifyByUserAndType(contact, XmppObservable.UpdateType.friendBeRejected);

            deleteRosterEntry(re);

            //向服务器发送请求说明拒绝
            deleteFriendFromServerForRejected(contact != null ? contact.getJID() : re.getUser(), true);
        }
    }


    /**
     * Returns false when the roster removal throws XMPPException, true otherwise.
     */
    private boolean deleteRosterEntry(RosterEntry re) {
        Log.d("添加删除好友", "删除" + re.getUser() + " " + re.getType().toString());
        boolean bResult = true;
        Roster roster = getConnection().getRoster();
        try {
            roster.removeEntry(re);
        } catch (XMPPException e) {
            bResult = false;
            e.printStackTrace();
        }
        return bResult;
    }

    /**
     * Clears status, show and waiting flag, then rebuilds them from the subscription type. For
     * both/to: an available presence with empty status gives "Online"; a status of "Hide" is shown
     * as "Offline"; show is set only with a non-empty status, e.g. status "Hide" in mode away
     * gives "Offline" and "away". Unavailable gives "Offline". For none, a pending request sets
     * waiting "1"; from and remove leave everything null.
     */
    private void updateContactStatus(User contact, RosterEntry re) {
        if (re == null || contact == null) {
            return;
        }

        Roster roster = getConnection().getRoster();
        contact.setStatus(null);
        contact.setShow(null);
        contact.setIsSubscribWaiting(null);
        switch (re.getType()) {
            case both:
            case to:
                Presence p = roster.getPresence(contact.getJID());
                if (p.isAvailable()) {
                    String status = p.getStatus();
                    if (FecUtil.isNullString(status)) {
                        contact.setStatus("Online");
                    } else {
                        if (status.equals("Hide")) {
                            status = "Offline";
                        }
                        contact.setStatus(status);
                        contact.setShow(p.getMode() + "");
                    }
                } else {
                    contact.setStatus("Offline");
                }
                break;
            case from:
                break;
            case none:
                if (re.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) {
                    contact.setIsSubscribWaiting("1");
                }
                break;
            case remove:
                break;
        }
    }

    /**
     * Changes the JID both on the cached object and in the database row found by login name and UC
     * id.
     */
    private void updateContactJid(User contact, String jid) {
        contact.setJID(jid);
        mContactDao.updateContactJid(ConnectionUtils.loginName, contact.getUcId(), jid);
    }

    /**
     * Sets the waiting flag to "1" for a pending subscription and "0" otherwise, but only for JIDs
     * in the personal list.
     */
    private void updateContactToWait(RosterEntry entry) {
        User user = getContactByJid(entry.getUser());
        if (user != null) {
            if (entry.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) {
                user.setIsSubscribWaiting("1");
            } else {
                user.setIsSubscribWaiting("0");
            }
            mObserveable.notifyUpdateType(XmppObservable.UpdateType.contactStatus);
        }
    }

    /**
     * If the JID is already a personal contact, only the approval presence is sent and the pending
     * entry removed; otherwise sendFriendAdd creates the server record first and does the approval
     * in its reply handler. jid must be non-null; the result is always true.
     */
    @Override
    public boolean acceptFriendRequest(String jid) {
        boolean bExist = false;
        List<User> list = mContactsCopy;
        for (User c : list) {
            if (jid.equals(c.getJID())) {
                bExist = true;
                break;
            }
        }
        if (bExist) {
            sendSubscribed(jid);
            removeFromNewFriend(jid);
        } else {
            sendFriendAdd(jid, null, null, true);
        }

        return true;
    }

    /**
     * Refuses with an unsubscribed presence and drops the pending entry; always returns true.
     */
    @Override
    public boolean rejectFriendRequest(final String jid) {
        sendUnsubscribed(jid);
        removeFromNewFriend(jid);
        return true;
    }

    /**
     * Sent straight on the connection, whereas the unsubscribe variants below go through
     * sendPacket with no callbacks.
     */
    private void sendSubscribed(String jid) {
        Presence subPresence = new Presence(Presence.Type.subscribed);
        subPresence.setTo(jid);
        getConnection().sendPacket(subPresence);
    }

    private void sendSubscribeAndGetFriend(String jid) {
        // The friend record request is sent before the subscribe presence.
        getFriendFromServer(jid);
        Presence subPresence = new Presence(Presence.Type.subscribe);
        subPresence.setTo(jid);
        getConnection().sendPacket(subPresence);
    }

    private void sendUnsubscribed(String jid) {
        Presence subPresence = new Presence(Presence.Type.unsubscribed);
        subPresence.setTo(jid);
        sendPacket(subPresence, null, null);
    }

    private void sendUnsubscribe(String jid) {
        Presence subPresence = new Presence(Presence.Type.unsubscribe);
        subPresence.setTo(jid);
        sendPacket(subPresence, null, null);
    }

    /**
     * Cancels our subscription, then deletes the server friend record with its history; the
     * caller's callback belongs to the server delete.
     */
    @Override
    public boolean deleteFriend(User contact, XmppCallback callback) throws TimeOutException {
        sendUnsubscribe(contact.getJID());
        deleteFriendFromServer(contact.getJID(), true, callback);
        return true;
    }

    /**
     * isUnit is passed to the DAO as "1" or "0"; the group id is copied only when non-zero and the
     * user exists, and names and letters are filled before returning.
     */
    @Override
    public User getContactDetail(final String memberId, boolean isUnit) {
        User user = mContactDao.getContactByMemberId(memberId, ConnectionUtils.loginName, isUnit ? "1" : "0");
        int groupID = mContactDao.getGroupId(memberId);
        if (groupID != GROUP_ID_NULL && user != null) {
            user.setGroupID(groupID + "");
        }
        if (user != null) {
            setNameAndLetter(user);
        }
        return user;
    }

    @Override
    public String getUnitNameById(String id) {
        return mContactDao.getUnitName(id);
    }
    
    @Override
    public String getGroupNameByGroupId(String groupId) {
    	// String concatenation turns a null group name into the text "null" rather than returning
    	// null.
    	return mContactDao.getGroupName(groupId) + "";
    }

    /**
     * Checks run in order, so a contact with no member id is a stranger even if it has an
     * enterprise origin. A non-empty from marks enterprise, a missing JID means added by phone
     * number, and otherwise the roster decides: an entry makes it a friend, none makes it a
     * reference.
     */
    @Override
    public ContactType getContactType(User user) {
        if (FecUtil.isNullString(user.getMemberID())) {
            //陌生联系人
            return ContactType.stranger;
        } else if (!FecUtil.isNullString(user.getFrom())) {
            //企业联系人
            return ContactType.enterprise;
        } else if (FecUtil.isNullString(user.getJID())) {
            //从电话号码添加的联系人
            return ContactType.outer;
        } else {
            Roster roster = getConnection().getRoster();
            RosterEntry re = roster.getEntry(user.getJID());
            if (re == null) {
                //引用
                return ContactType.reference;
            } else {
                //朋友
                return ContactType.friend;
            }
        }
    }

    /**
     * Sends contact_add built from the contact. A missing group id is filled with the default
     * group on the caller's own object, so the change is visible to the caller; the JID is sent
     * only when non-empty, which allows contacts that only have phone numbers.
     */
    @Override
    public void createContact(User contact, XmppCallback callback) throws XMPPException {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("contact_add");

        if (FecUtil.isNullString(contact.getGroupID())) {
            contact.setGroupID("" + getDefaultGroupId());
        }

        if (!TextUtils.isEmpty(contact.getJID())) {
            iq.personal.item.jid = contact.getJID();
        }
        iq.personal.item.memberName = contact.getMemberName();
        iq.personal.item.nick = contact.getName();
        iq.personal.item.uc = contact.getUcId();
        iq.personal.item.officeTel = contact.getOfficeTel();
        iq.personal.item.mobile1 = contact.getMobile1();
        iq.personal.item.mobile2 = contact.getMobile2();
        iq.personal.item.homeTel = contact.getHomeTel();
        if (FecUtil.isNullString(contact.getGroupID())) {
            iq.personal.group.groupID = "" + mContactDao.getGroupIdByGroupName(DEFAULT_GROUP, ConnectionUtils.loginName);
        } else {
            iq.personal.group.groupID = contact.getGroupID();
        }

        sendPacketWithTimeout(iq, null, callback);
    }


    @Override
    public void deleteContact(String memberId, XmppCallback callback) throws XMPPException {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("contact_del");
        iq.personal.item.memberID = memberId;
        sendPacketWithTimeout(iq, null, callback);
    }


    /**
     * Default group id for the current login, found by name through the DAO.
     */
    private int getDefaultGroupId() {
        return mContactDao.getGroupIdByGroupName(DEFAULT_GROUP, ConnectionUtils.loginName);
    }

    /**
     * Checks exact UC id equality against the personal list only; uc must be non-null.
     */
    @Override
    public boolean ucExist(String uc, String memberId) {
        boolean bResult = false;
        List<User> list = mContactsCopy;
        for (User u : list) {
            if (uc.equals(u.getUcId())) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    /**
     * Checks the personal list first and the enterprise list only when the first has no match.
     */
    @Override
    public boolean ucExist(String uc) {
        boolean bResult = false;
        List<User> list = mContactsCopy;
        for (User u : list) {
            if (uc.equals(u.getUcId())) {
                bResult = true;
                break;
            }
        }
        if (!bResult) {
            List<User> entList = mEnterpriseContacts;
            for (User user : entList) {
                if (uc.equals(user.getUcId())) {
                    bResult = true;
                    break;
                }
            }
        }
        return bResult;
    }

    /**
     * 更新联系人
     */
    @Override
    public void updateContact(User contact, XmppCallback callback) throws XMPPException {
        Contacts iq = new Contacts();
        iq.setType(IQ.Type.SET);
        iq.personal.setMsgType("contact_update");

        if (FecUtil.isNullString(contact.getGroupID())) {
            contact.setGroupID("" + getDefaultGroupId());
        }

        iq.personal.item.memberID = contact.getMemberID();
        iq.personal.item.memberName = contact.getMemberName();
        iq.personal.item.nick = contact.getName();
        iq.personal.item.uc = contact.getUcId();
        iq.personal.item.officeTel = contact.getOfficeTel();
        iq.personal.item.mobile1 = contact.getMobile1();
        iq.personal.item.mobile2 = contact.getMobile2();
        iq.personal.item.homeTel = contact.getHomeTel();
        iq.personal.item.jid = contact.getJID();

        if (FecUtil.isNullString(contact.getGroupID())) {
            iq.personal.group.groupID = "" + mContactDao.getGroupIdByGroupName(DEFAULT_GROUP, ConnectionUtils.loginName);
        } else {
            iq.personal.group.groupID = contact.getGroupID();
        }

        sendPacketWithTimeout(iq, null, callback);
    }

    @Override
    public void getContextVcard(String jid, XmppCallback callback) throws XMPPException {
        Log.e("----getContextVcard", "seve");
        ContextVcard iq = new ContextVcard();
        iq.setType(IQ.Type.GET);
        iq.setMsgType("GET");
        iq.setTo(jid);
        sendPacketWithTimeout(iq, null, callback);

    }

    @Override
    public void updateContextVcard(Vcard contextVcard, XmppCallback callback) throws XMPPException {
        Log.e("----updateVcard", "seve");
        ContextVcard iq = new ContextVcard();
        iq.setType(IQ.Type.SET);
        iq.setMsgType("SET");
        iq.id = contextVcard.getId();
        iq.name = contextVcard.getName();
        iq.ucnum = contextVcard.getUcnum();
        iq.ucoutflag = contextVcard.getUCoutflag();
        iq.officetel = contextVcard.getOffictTel();
        iq.officeteloutflag = contextVcard.getOfficeteloutflag();
        iq.mobile1 = contextVcard.getMobile1();
        iq.mobile1outflag = contextVcard.getMobile1outflag();
        iq.mobile2 = contextVcard.getMobile2();
        iq.mobile2outflag = contextVcard.getMobile2outflag();
        iq.email = contextVcard.getEmail();
        iq.fax = contextVcard.getFax();
        iq.department = contextVcard.getDepartment();
        iq.pinyin = contextVcard.getPinyin();
        iq.pinyinshort = contextVcard.getPinyinshort();
        iq.imageM = contextVcard.getImageM();
        iq.imageL = contextVcard.getImageL();
        iq.imageS = contextVcard.getImageS();
        iq.jid = contextVcard.getJid();
        sendPacketWithTimeout(iq, null, callback);
    }

    @Override
    public List<User> getEnterpriseContacts() {
        return mEnterpriseContacts;
    }

    /**
     * Keeps enterprise contacts that have a JID, whose presence is known to the status manager,
     * and whose status is not "Hide"; the result is a new list each call.
     */
    @Override
    public List<User> getOnlineEnterpriseContacts() {
        List<User> onlineEnterpriseContacts = new ArrayList<User>();
        if (mEnterpriseContacts != null) {
            for (User entContact : mEnterpriseContacts) {
                if (!TextUtils.isEmpty(entContact.getJID())) {
                    Presence presence = XmppEngine.getInstance().getStatusManager().getPresenceByJid(entContact.getJID());
                    if (presence != null && !"Hide".equals(presence.getStatus())) {
                        onlineEnterpriseContacts.add(entContact);
                    }
                }
            }
        }
        return onlineEnterpriseContacts;
    }

    /**
     * Uses nick, then member name, of the record matched by number; returns null when neither is
     * set or no record matches.
     */
    @Override
    public String getDisplayNameByRemoteNum(String remoteNum) {
        String name = null;
        SmallContact scontact = mContactDao.getDisplayNameByNum(remoteNum);
        if (scontact != null) {
            if (!FecUtil.isNullString(scontact.getNick())) {
                name = scontact.getNick();
            } else if (!FecUtil.isNullString(scontact.getMemberName())) {
                name = scontact.getMemberName();
            }
        }
        return name;
    }

    /**
     * For each enterprise contact with a display name, the tone-less pinyin is joined without
     * spaces and both it and the abbreviation are tested with contains. Example: "zhang san" gives
     * "zhangsan" and abbreviation "zs"; query "gsa" matches the full form and returns words
     * ["zhang","san"], query "zs" matches the abbreviation and returns ["z","s"]. Matching is
     * case-sensitive against the lower-case values.
     */
    @Override
    public List<SelectContact> searchContactByLetters(String letters) {
        List<SelectContact> list = new ArrayList<SelectContact>();
        List<User> enterpriseList = mEnterpriseContacts;
        for (User contact : enterpriseList) {
            if (!TextUtils.isEmpty(contact.getDisplayName())) {
                List<String> searchLettersList = new ArrayList<String>();
                String[] tmpArr = contact.getPinyinNoTone().split(" ");
                for (String s : tmpArr) {
                    if (!TextUtils.isEmpty(s)) {
                        searchLettersList.add(s);
                    }
                }
                String searchLetters = "";
                for (String s : searchLettersList) {
                    searchLetters += s;

                }
                String searchShortLetters = contact.getPinyinShort();
                List<String> searchShortLettersList = new ArrayList<String>();
                for (char c : searchShortLetters.toCharArray()) {
                    searchShortLettersList.add(c + "");
                }
                // The full pinyin is tried first, so when both match the word list comes from the
                // syllables.
                if (searchLetters.contains(letters) || searchShortLetters.contains(letters)) {
                    SelectContact selectContact = new SelectContact();
                    selectContact.setName(contact.getMemberName());
                    selectContact.setMemberId(contact.getMemberID());
                    selectContact.setJid(contact.getJID());
                    selectContact.setType(SelectContactType.enterprise);
                    selectContact.setSearchContent(letters);
                    if (searchLetters.contains(letters)) {
                        selectContact.setWordList(searchLettersList);
                    } else {
                        selectContact.setWordList(searchShortLettersList);
                    }
                    selectContact.setAvatar(contact.getUrl());
                    list.add(selectContact);
                }
            }
        }
        return list;
    }

    /**
     * Substring match on member name, not display name, over enterprise contacts only.
     */
    @Override
    public List<SelectContact> searchContactByString(String content) {
        List<SelectContact> list = new ArrayList<SelectContact>();
        List<User> enterpriseList = mEnterpriseContacts;
        for (User contact : enterpriseList) {
            if (!FecUtil.isNullString(contact.getMemberName()) && contact.getMemberName().contains(content)) {
                SelectContact selectContact = new SelectContact();
                selectContact.setName(contact.getMemberName());
                selectContact.setJid(contact.getJID());
                selectContact.setMemberId(contact.getMemberID());
                selectContact.setType(SelectContactType.enterprise);
                selectContact.setSearchContent(content);
                selectContact.setAvatar(contact.getUrl());
                list.add(selectContact);
            }
        }
        return list;
    }

    /**
     * The database returns candidates; each field that contains phoneNum then adds its own row, so
     * one contact matching in mobile1 and UC id yields two rows, each carrying the matched number.
     */
    @Override
    public List<SelectContact> searchContactByPhoneNum(String phoneNum) {
        List<SelectContact> list = new ArrayList<SelectContact>();
        List<User> contactList = mContactDao.getContactByPhoneNum(phoneNum);
        for (User contact : contactList) {
            setName(contact);
            if (!FecUtil.isNullString(contact.getHomeTel()) && contact.getHomeTel().contains(phoneNum)) {
                addSelectContactWithNum(phoneNum, contact.getHomeTel(), contact, list);
            }
            if (!FecUtil.isNullString(contact.getOfficeTel()) && contact.getOfficeTel().contains(phoneNum)) {
                addSelectContactWithNum(phoneNum, contact.getOfficeTel(), contact, list);
            }
            if (!FecUtil.isNullString(contact.getMobile1()) && contact.getMobile1().contains(phoneNum)) {
                addSelectContactWithNum(phoneNum, contact.getMobile1(), contact, list);
            }
            if (!FecUtil.isNullString(contact.getMobile2()) && contact.getMobile2().contains(phoneNum)) {
                addSelectContactWithNum(phoneNum, contact.getMobile2(), contact, list);
            }
            if (!FecUtil.isNullString(contact.getUcId()) && contact.getUcId().contains(phoneNum)) {
                addSelectContactWithNum(phoneNum, contact.getUcId(), contact, list);
            }
        }
        return list;
    }

    /**
     * An empty from marks a personal friend, any value an enterprise contact.
     */
    private void addSelectContactWithNum(String searchContent, String num, User contact, List<SelectContact> list) {
        SelectContact selectContact = new SelectContact();
        selectContact.setMemberId(contact.getMemberID());
        selectContact.setJid(contact.getJID());
        selectContact.setPhoneNum(num);
        selectContact.setName(contact.getDisplayName());
        selectContact.setAvatar(contact.getUrl());
        selectContact.setSearchContent(searchContent);
        if (FecUtil.isNullString(contact.getFrom())) {
            selectContact.setType(SelectContactType.friend);
        } else {
            selectContact.setType(SelectContactType.enterprise);
        }
        list.add(selectContact);
    }

    /**
     * Variant for T9 search results that carries the phone type and out flag instead of member id
     * and JID.
     */
    private void addSelectContactWithNum(boolean out, PhoneType type, String from, String num, String name, List<SelectContact> list) {
        SelectContact selectContact = new SelectContact();
        selectContact.setPhoneNum(num);
        selectContact.setName(name);
        selectContact.setPhoneType(type);
        selectContact.setOut(out);
        if (FecUtil.isNullString(from)) {
            selectContact.setType(SelectContactType.friend);
        } else {
            selectContact.setType(SelectContactType.enterprise);
        }
        list.add(selectContact);
    }

    /**
     * Reads every ucmember row, units last by isunit order, into SearchContact records. Display
     * name is nick, then member name, then UC id. The spaced pinyin becomes the full T9 key: each
     * syllable through T9Helper.getNum, joined with "_". The short key uses each syllable's first
     * letter, or first two when the second is 'h', e.g. "zhang san" gives short name "zh_s" and
     * the digits of "zh" and "s" joined by "_".
     */
    @Override
    public void initQueryContactList() {
        List<SearchContact> userList = new ArrayList<SearchContact>();
        Cursor cursor = Engine.getInstance().getDatabaseService().getSQLiteDatabase().rawQuery("SELECT * FROM `ucmember` order by `isunit` asc", null);
        while (cursor.moveToNext()) {
            SearchContact user = new SearchContact();
            user.setNick(cursor.getString(cursor.getColumnIndex("nick")));
            if (cursor.getString(cursor.getColumnIndex("memberName")) != null) {
                user.setMemberName(cursor.getString(cursor.getColumnIndex("memberName")));
            }
            // Member id and row id are taken only when the column read as a long is non-zero.
            if (cursor.getLong(cursor.getColumnIndex("memberID")) != 0) {
                user.setMemberID(cursor.getString(cursor.getColumnIndex("memberID")));
            }
            if (cursor.getLong(cursor.getColumnIndex("id")) != 0) {
                user.setId(cursor.getString(cursor.getColumnIndex("id")));
            }
            if (cursor.getString(cursor.getColumnIndex("jid")) != null) {
                user.setJid(cursor.getString(cursor.getColumnIndex("jid")));
            }
            if (cursor.getString(cursor.getColumnIndex("uc")) != null) {
                user.setUcId(cursor.getString(cursor.getColumnIndex("uc")));
            }
            user.setUcOut(XmppUtil.isOutFlag(cursor.getString(cursor.getColumnIndex("ucOutFlag"))));
            if (cursor.getString(cursor.getColumnIndex("officeTel")) != null) {
                user.setOfficeTel(cursor.getString(cursor.getColumnIndex("officeTel")));
            }
            user.setOfficeOut(XmppUtil.isOutFlag(cursor.getString(cursor.getColumnIndex("officeTelOutFlag"))));
            if (cursor.getString(cursor.getColumnIndex("homeTel")) != null) {
                user.setHomeTel(cursor.getString(cursor.getColumnIndex("homeTel")));
            }
            user.setHomeOut(XmppUtil.isOutFlag(cursor.getString(cursor.getColumnIndex("homeTelOutFlag"))));
            if (cursor.getString(cursor.getColumnIndex("mobile1")) != null) {
                user.setMobile1(cursor.getString(cursor.getColumnIndex("mobile1")));
            }
            user.setMobile1Out(XmppUtil.isOutFlag(cursor.getString(cursor.getColumnIndex("mobile1OutFlag"))));
            if (cursor.getString(cursor.getColumnIndex("mobile2")) != null) {
                user.setMobile2(cursor.getString(cursor.getColumnIndex("mobile2")));
            }
            user.setMobile2Out(XmppUtil.isOutFlag(cursor.getString(cursor.getColumnIndex("mobile2OutFlag"))));
            if (cursor.getString(cursor.getColumnIndex("unitparentid")) != null) {
                user.setFrom(cursor.getString(cursor.getColumnIndex("unitparentid")));
            }
            String displayName = user.getUcId();
            if (!FecUtil.isNullString(user.getNick())) {
                displayName = user.getNick();
            } else if (!FecUtil.isNullString(user.getMemberName())) {
                displayName = user.getMemberName();
            }
            user.setDisplayName(displayName);
            //全拼
            String pinYin = PinYin4j.getPinYinNew(displayName);
            user.setPinYin(pinYin);
            String[] searchNameSplits = pinYin.split(" ");
            String search = "";
            if (searchNameSplits.length > 0) {
                for (int i = 0; i < searchNameSplits.length; i++) {
                    String num = T9Helper.getNum(searchNameSplits[i], false);
                    search += (num + "_");
                }
            }
            // Removes the trailing "_" left by the loop; split always yields at least one element,
            // so the string is never empty here.
            search = search.substring(0, search.length() - 1);
            user.setSearch(search);
            String searchShortName = "";
            String searchShort = "";
            if (searchNameSplits.length > 0) {
                for (int i = 0; i < searchNameSplits.length; i++) {
                    if (searchNameSplits[i].length() > 0) {
                        if (searchNameSplits[i].length() > 1) {
                            if (searchNameSplits[i].charAt(1) == 'h') {
                                searchShortName += String.valueOf(searchNameSplits[i].charAt(0)) + String.valueOf(searchNameSplits[i].charAt(1)) + "_";
                                String num = T9Helper.getNum(String.valueOf(searchNameSplits[i].charAt(0)) + String.valueOf(searchNameSplits[i].charAt(1)), false);
                                searchShort += (num + "_");
                            } else {
                                searchShortName += String.valueOf(searchNameSplits[i].charAt(0)) + "_";
                                String num = T9Helper.getNum(String.valueOf(searchNameSplits[i].charAt(0)), false);
                                searchShort += (num + "_");
                            }

                        } else {
                            searchShortName += String.valueOf(searchNameSplits[i].charAt(0)) + "_";
                            String num = T9Helper.getNum(String.valueOf(searchNameSplits[i].charAt(0)), false);
                            searchShort += (num + "_");
                        }

                    }
                }
            }
            // Trailing separators are trimmed only when something was added; syllables of length
            // zero contribute nothing.
            if (!TextUtils.isEmpty(searchShortName)) {
                searchShortName = searchShortName.substring(0, searchShortName.length() - 1);
                user.setPinYinShort(searchShortName);
            }
            if (!TextUtils.isEmpty(searchShort)) {
                searchShort = searchShort.substring(0, searchShort.length() - 1);
                user.setShortSearch(searchShort);
            }
            userList.add(user);
        }
        if (cursor != null) {
            cursor.close();
        }
        // The cache is replaced only after every row is built, so searches read either the old or
        // the new list.
        mSearchContacts = userList;
    }

    /**
     * Builds the cache when it is null or empty, so an empty table is queried again on every call.
     * The abbreviation key is used only when a contact has no full key, not when the full match
     * fails. Each phone field is then matched on its own, adding one row per hit.
     */
    @Override
    public List<SelectContact> getRelativeContactByNum(String mStrContent) {
        List<SelectContact> list = new ArrayList<SelectContact>();
        if (mSearchContacts == null || mSearchContacts.size() == 0) {
            initQueryContactList();
        }
        for (SearchContact contact : mSearchContacts) {
            //联系人名字查询
            if (!FecUtil.isNullString(contact.getSearch())) {
                processSearchContactName(mStrContent, contact, list);
            }
            //首字母查询
            else if (!FecUtil.isNullString(contact.getShortSearch())) {
                processSearchContactShort(mStrContent, contact, list);
            }

            //电话号码查询
            if (!FecUtil.isNullString(contact.getUcId())) {
                processSearchContactPhone(contact.isUcOut(), PhoneType.uc, mStrContent, contact.getUcId(), contact, list);
            }

            if (!FecUtil.isNullString(contact.getHomeTel())) {
                processSearchContactPhone(contact.isHomeOut(), PhoneType.home, mStrContent, contact.getHomeTel(), contact, list);

            }

            if (!FecUtil.isNullString(contact.getOfficeTel())) {
                processSearchContactPhone(contact.isOfficeOut(), PhoneType.office, mStrContent, contact.getOfficeTel(), contact, list);

            }

            if (!FecUtil.isNullString(contact.getMobile1())) {
                processSearchContactPhone(contact.isMobile1Out(), PhoneType.mobile1, mStrContent, contact.getMobile1(), contact, list);

            }

            if (!FecUtil.isNullString(contact.getMobile2())) {
                processSearchContactPhone(contact.isMobile2Out(), PhoneType.mobile2, mStrContent, contact.getMobile2(), contact, list);
            }
        }

        //根据是否有红色字体对联系人进行排序
        Comparator<SelectContact> cmp = new Comparator<SelectContact>() {
            @Override
            public int compare(SelectContact o1, SelectContact o2) {
                int o1Compare = 0;
                int o2Compare = 0;
                if (o1.getName() != null && o1.getName().contains("<font color='red'>")) {
                    o1Compare = 1;
                }
                if (o2.getName() != null && o2.getName().contains("<font color='red'>")) {
                    o2Compare = 1;
                }
                // Names holding the highlight tag come first; Collections.sort is stable, so order
                // within each group is kept. Phone-only hits highlight the number, not the name,
                // so they sort after name hits.
                return o2Compare - o1Compare;
            }
        };
        Collections.sort(list, cmp);

        return list;
    }

    /**
     * matchIndexOfNum returns the matched positions in the full key; when any exist, the display
     * name is highlighted at those positions and one row is added for each number the contact has.
     */
    private void processSearchContactName(String mStrContent, SearchContact contact, List<SelectContact> list) {
        Set<Integer> indexSet = ContactUtil.matchIndexOfNum(contact.getSearch(), mStrContent, 0);
        if (indexSet.size() > 0) {
            String old = contact.getDisplayName();
            String contactName = ContactUtil.highlight(old, indexSet);
            addResultsByName(contactName, contact, list);
        }
    }

    private void addResultsByName(String contactName, SearchContact contact, List<SelectContact> list) {
        if (!FecUtil.isNullString(contact.getUcId())) {
            addSelectContactWithNum(contact.isUcOut(), PhoneType.uc, contact.getFrom(), contact.getUcId(), contactName, list);
        }
        if (!FecUtil.isNullString(contact.getHomeTel())) {
            addSelectContactWithNum(contact.isHomeOut(), PhoneType.home, contact.getFrom(), contact.getHomeTel(), contactName, list);

        }
        if (!FecUtil.isNullString(contact.getOfficeTel())) {
            addSelectContactWithNum(contact.isOfficeOut(), PhoneType.office, contact.getFrom(), contact.getOfficeTel(), contactName, list);

        }
        if (!FecUtil.isNullString(contact.getMobile1())) {
            addSelectContactWithNum(contact.isMobile1Out(), PhoneType.mobile1, contact.getFrom(), contact.getMobile1(), contactName, list);

        }
        if (!FecUtil.isNullString(contact.getMobile2())) {
            addSelectContactWithNum(contact.isMobile2Out(), PhoneType.mobile2, contact.getFrom(), contact.getMobile2(), contactName, list);
        }
    }

    private void processSearchContactShort(String mStrContent, SearchContact contact, List<SelectContact> list) {
        Set<Integer> shortSet = ContactUtil.matchIndexOfNum(contact.getShortSearch(), mStrContent, 0);
        if (shortSet.size() > 0) {
            String old = contact.getDisplayName();
            String contactName = ContactUtil.highlight(old, shortSet);
            addResultsByName(contactName, contact, list);
        }
    }

    /**
     * Uses the first occurrence only: phone "13800138000" with query "0013" starts at index 3, so
     * four characters from there are highlighted.
     */
    private void processSearchContactPhone(boolean isOut, PhoneType type, String number, String phoneNum, SearchContact contact, List<SelectContact> list) {
        int StartIndex = phoneNum.indexOf(number);
        if (StartIndex != -1) {
            String phoneNumStr = ContactUtil.highlight(phoneNum, StartIndex, number.length());
            addSelectContactWithNum(isOut, type, contact.getFrom(), phoneNumStr, contact.getDisplayName(), list);
        }
    }

    /**
     * A personal contact whose roster entry has type none and no pending status is handled like a
     * refused request: notified, removed from the roster and deleted on the server.
     */
    @Override
    public void updateFriendState() {
        List<User> contactList = mContactsCopy;
        Roster roster = getConnection().getRoster();
        for (User contact : contactList) {
            if (!FecUtil.isNullString(contact.getJID())) {
                RosterEntry entry = roster.getEntry(contact.getJID());
                if (entry != null && entry.getType() == RosterPacket.ItemType.none && entry.getStatus() == null) {
                    processUnsubscribed(contact, entry);
                }
            }
        }
    }

    @Override
    public void quoteEnterpriseContact(final String jid, final XmppCallback callback) throws TimeOutException {
        Contacts iq = new Contacts();
        iq.personal.setMsgType("friend_add");
        String groupId = "" + mContactDao.getGroupIdByGroupName(DEFAULT_GROUP, ConnectionUtils.loginName);
        iq.personal.item.jid = jid;
        iq.personal.group.newGroupId = groupId;

        sendPacketWithTimeout(iq, callback, new XmppCallback() {
            @Override
            public void callback(Packet response) {
                getFriendFromServer(jid);

            }
        });
    }

    @Override
    public void getEnterpriseContactVersion(XmppCallback xmppCallback) throws TimeOutException {
        Contacts iq = new Contacts();
        iq.enterprise.setMsgType("contacts_version");
        sendPacketWithTimeout(iq, xmppCallback, null);
    }


    @Override
    public void getDomain(final XmppCallback callback) {
        ServerDomainName iq = new ServerDomainName();
        try {
            sendPacketWithTimeout(iq, callback, new XmppCallback() {
                @Override
                public void callback(Packet response) {
                    IQ iq = (IQ) response;
                    if (iq.getType() == IQ.Type.RESULT) {
                    }
                }
            });
        } catch (TimeOutException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * "phone" adds a row for each of mobile1 and mobile2, "fax" adds the fax number, "tel" adds
     * mobile1, mobile2, home and office rows with their phone types; any other value adds no
     * personal rows. Enterprise rows from the database are then added with type enterprise and "#"
     * when they have no sort letter.
     */
    @Override
    public List<SelectContact> getUserWithProperty(String properties) {
    	List<SelectContact> resultSelectContactList = new ArrayList<SelectContact>();
    	String number = "";
    	
    	for (User contact : mContactsCopy) {
    		number = "";
    		if("phone".equals(properties)) {   //phone,tel,fax
    			if (!TextUtils.isEmpty(contact.getMobile1())) {
    				number = contact.getMobile1();
    				SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
					resultSelectContactList.add(selectContact);
    	        }
    	        if (!TextUtils.isEmpty(contact.getMobile2())){
    	        	number = contact.getMobile2();
    	        	SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
					resultSelectContactList.add(selectContact);
    	        }
    	        if(TextUtils.isEmpty(number)) {
    	        	
    	        }
    		} else if ("fax".equals(properties)) {
    			if (!TextUtils.isEmpty(contact.getFax())) {
    				number = contact.getFax();
    				SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
					resultSelectContactList.add(selectContact);
    	        }
    		} else if ("tel".equals(properties)) {
    			if (!TextUtils.isEmpty(contact.getMobile1())) {
    				number = contact.getMobile1();
    				SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
    				selectContact.setPhoneType(PhoneType.mobile1);
					resultSelectContactList.add(selectContact);
    	        }
    	        if (!TextUtils.isEmpty(contact.getMobile2())){
    	        	number = contact.getMobile2();
    	        	SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
    	        	selectContact.setPhoneType(PhoneType.mobile2);
					resultSelectContactList.add(selectContact);
    	        }
    	        if (!TextUtils.isEmpty(contact.getHomeTel())){
    	        	number = contact.getHomeTel();
    	        	SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
    	        	selectContact.setPhoneType(PhoneType.home);
					resultSelectContactList.add(selectContact);
    	        }
    	        if (!TextUtils.isEmpty(contact.getOfficeTel())){
    	        	number = contact.getOfficeTel();
    	        	SelectContact selectContact = mContactDao.convertUserToSelectContact(contact, number);
    	        	selectContact.setPhoneType(PhoneType.office);
					resultSelectContactList.add(selectContact);
    	        }
    		}
    	}
    	
    	// 公司通讯录
    	List<SelectContact> qycontactList = mContactDao.getEnterpriseWithProperty(properties);
    	for(SelectContact entContact : qycontactList) {
    		entContact.setType(SelectContactType.enterprise);
    		if(FecUtil.isNullString(entContact.getSortLetter())) {
    			entContact.setSortLetter("#");
    		}
			resultSelectContactList.add(entContact);
    	}
    	return resultSelectContactList;
    }


    /**
     * Scans the whole personal list without stopping, so the last match wins, taking nick, then
     * member name. Falls back to the database member name, then the part before "@": unknown
     * "alice@host" gives "alice". A null jid returns "".
     */
    @Override
    public String getNameByJid(String jid) {

        String name = "";
        if(jid != null) {
            for (User c : mContactsCopy) {
                if(c.getJID() != null && c.getJID().equals(jid)) {
                    if(!FecUtil.isNullString(c.getName())) {
                        name = c.getName();
                    }else if(!FecUtil.isNullString(c.getMemberName())){
                        name = c.getMemberName();
                    }
                }
            }
            if(FecUtil.isNullString(name)){
                name = mContactDao.getMemberNameByJid(jid);
            }
            if(FecUtil.isNullString(name)){
                name = jid.split("@")[0];
            }
        }
        return name;

    }

    /**
     * Merges by JID: enterprise contacts go in first and personal contacts overwrite them, so a
     * person in both lists appears once with the personal record. Contacts without a JID are
     * dropped, and enterprise objects get names and letters recomputed in place before the merged
     * list is sorted.
     */
    @Override
    public List<User> getAllContacts() {
        Map<String, User> resultMap = new HashMap<String, User>();

        for (User user : mEnterpriseContacts){
            if(!TextUtils.isEmpty(user.getJID())){
                setNameAndLetter(user);
                resultMap.put(user.getJID(),user);
            }
        }

        for (User user : mContactsCopy){
            if(!TextUtils.isEmpty(user.getJID())){
                resultMap.put(user.getJID(),user);
            }
        }

        List<User> resultList = new ArrayList<User>();
        for (User user : resultMap.values()){
            resultList.add(user);
        }
        FecUtil.sortUserList(resultList);
        return resultList
            ;
    }

    /**
     * 获取转发的联系人
     */
    @Override
    public List<User> getForwardContactList() {
    	// Unit tree, forwarding list, member lookups and accident records below are passed
    	// straight to the DAOs with no caching.
    	return mContactDao.getForwardContactList();
    }

    @Override
    public int getInitUnitId() {
        return mContactDao.getInitUnitId();
    }

    @Override
    public int getParentUnitId(int id) {
        return mContactDao.getParentUnitId(id);
    }

    @Override
    public List<Organization> getListByParentId(int id) {
        return mContactDao.getListByParentId(id);
    }

    @Override
    public String getMemberNameByJid(String jid) {
        return mContactDao.getMemberNameByJid(jid);
    }

    @Override
    public String getMobileNumByJid(String jid) {
        return mContactDao.getMobileNumByJid(jid);
    }

    @Override
    public List<Accident> getAccidentList() {
        return mAccidentDao.getAccidentList();
    }

    @Override
    public Accident getAccidentByEid(String eventId) {
        return mAccidentDao.getAccidentByEid(eventId);
    }


    @Override
    public void saveAccident(Accident accident) {
        mAccidentDao.saveAccident(accident);
    }

}
