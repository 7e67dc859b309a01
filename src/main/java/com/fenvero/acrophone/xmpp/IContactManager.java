package com.fenvero.acrophone.xmpp;

import com.bw.asmack.im.comm.model.Organization;
import com.bw.asmack.im.comm.model.User;
import com.fenvero.acrophone.xmpp.data.bean.Accident;
import com.fenvero.acrophone.xmpp.exception.TimeOutException;
import com.fenvero.acrophone.xmpp.model.SelectContact;
import com.fenvero.acrophone.xmpp.model.Vcard;

import java.util.List;

import org.jivesoftware.smack.XMPPException;

/**
 * Covers personal friends and the enterprise directory. Several lookups state whether enterprise
 * entries are included.
 */
public interface IContactManager extends IManager {

	/**
	 * 获取所有好友
	 * 
	 * @return
	 */
	public abstract List<User> getAllContacts();

	/**
	 * 获取好友列表
	 * 
	 * @return
	 */
	public abstract List<User> getContacts();
	

	public abstract List<User> getForwardContactList();

	/**
	 * 获取单位名称
	 * 
	 * @return
	 */
	public abstract String getUnitNameById(String ucUnitID);

	/**
	 * 获取待添加好友列表
	 * 
	 * @return
	 */
	public abstract List<User> getNewFriends();

	public abstract List<SelectContact> getUserWithProperty(String selectedType);

	/**
	 * Adds a friend by JID; addFriendByUc below adds one by UC number instead.
	 */
	void addFriend(String jid, String memberId, String groupId, boolean isByUC, XmppCallback callback) throws XMPPException;
	
	void addFriendByUc(String uc, String memberId, String groupId, XmppCallback callback) throws XMPPException;

	/**
	 * 建立和uc朋友的关系
	 * 
	 * @param jid
	 * @return
	 */
	boolean acceptFriendRequest(String jid);

	/**
	 * 验证user是否为uc的朋友
	 * 
	 * @param uc
	 * @return
	 */
	boolean ucExist(String uc);

	/**
	 * 获取短号对应的好友用户名
	 * 
	 * @param remoteNum
	 * @return
	 */
	public abstract String getDisplayNameByRemoteNum(String remoteNum);

	public abstract List<SelectContact> getRelativeContactByNum(String remoteNum);

	// 拒绝添加好友
	public abstract boolean rejectFriendRequest(String jid);

	/**
	 * Overload of ucExist that also takes secNum.
	 */
	public abstract boolean ucExist(String userName, String secNum);

	public abstract List<SelectContact> searchContactByLetters(
			String searchLetters);

	public abstract List<SelectContact> searchContactByPhoneNum(String searchNum);

	public abstract List<SelectContact> searchContactByString(String searchStr);
	
	/**
	 * Organisation units are addressed by int IDs; these three walk the unit tree from its initial
	 * unit.
	 */
	public abstract int getParentUnitId(int unitId);
	
	public abstract int getInitUnitId();
	
	public abstract List<Organization> getListByParentId(int parentId);

	/**
	 * 更新好友状态
	 */
	void updateFriendState();

	void sendPersonalContactRequest(XmppCallback callback);

	/**
	 * 根据Jid获取好友绰号,不包括企业通讯录
	 * 
	 * @param jid
	 * @return
	 */
	String getNameByJid(String jid);
	
	/**
	 * 根据Jid获取企业通讯录好友绰号
	 * @param jid
	 * @return
	 */
	String getMemberNameByJid(String jid);
	
	void initQueryContactList();
	
	/**
	 * 根据Jid获取好友号码, 不包括企业通讯录
	 * 
	 * @param jid
	 * @return
	 */
	String getMobileNumByJid(String jid);

	void sendEnterpriseContactRequest(XmppCallback callback);

	List<User> getEnterpriseContacts();

	List<User> getOnlineEnterpriseContacts();

	/**
	 * Methods declaring TimeOutException wait for a server reply and throw when none comes.
	 */
	void quoteEnterpriseContact(String jid, XmppCallback callback) throws TimeOutException;

	void updateEnterpriseContacts();

	void getEnterpriseContactVersion(XmppCallback callback) throws TimeOutException;

	void getDomain(XmppCallback callback);

	/**
	 * vCard and contact writes report server errors as XMPPException.
	 */
	void getContextVcard(String jid, final XmppCallback callback) throws XMPPException;
	
	void updateContextVcard(Vcard vcard, final XmppCallback callback) throws XMPPException;

	void updateContact(User contact, final XmppCallback callback) throws XMPPException;

	void createContact(User contact, final XmppCallback callback) throws XMPPException;

	/**
	 * 获取UC用户类型
	 * 
	 * @param contact
	 * @return
	 */
	ContactManager.ContactType getContactType(User contact);
	
	List<Accident> getAccidentList();
	
	Accident getAccidentByEid(String accId);
	
	void saveAccident(Accident accident);

	/**
	 * 删除联系人数据
	 * @param user
	 * @param callback
	 * @throws TimeOutException
	 */
	boolean deleteFriend(User user, final XmppCallback callback) throws TimeOutException;

	/**
	 * Deletes by member id; deleteFriend above takes a User and returns a boolean.
	 */
	void deleteContact(String memberId, final XmppCallback callback) throws XMPPException;

	String getGroupNameByGroupId(String groupID);

	/**
	 * isUnit chooses whether the member id is looked up as a unit.
	 */
	User getContactDetail(String memberId, boolean isUnit);
	
	void updateContactsList();

}
