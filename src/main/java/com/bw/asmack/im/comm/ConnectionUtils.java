package com.bw.asmack.im.comm;

import com.bw.acrophone.Provider.Contacts;
import com.bw.acrophone.Provider.Presence_ex;
import com.bw.acrophone.Provider.Version;
import com.bw.asmack.UC.ChangUcPersonMsg;
import com.bw.asmack.UC.ConferMsgProvider;
import com.bw.asmack.UC.FileTransCancleProvider;
import com.bw.asmack.UC.GroupFileMsgExtension;
import com.bw.asmack.UC.GroupFileOpProvider;
import com.bw.asmack.UC.ImageOutLineMsgProvider;
import com.bw.asmack.UC.InviteMsgProvider;
import com.bw.asmack.UC.KillUcPersonMsg;
import com.bw.asmack.UC.LocationOutLineMsgProvider;
import com.bw.asmack.UC.MessageAutoCallbackProvider;
import com.bw.asmack.UC.MessageCallbackProvider;
import com.bw.asmack.UC.NoticeMsgProvider;
import com.bw.asmack.UC.OutLineVoiceMsgProvider;
import com.bw.asmack.UC.QueryUCGroup;
import com.bw.asmack.UC.ReceiverMsg;
import com.bw.asmack.UC.SendOutLineFileIQ;
import com.bw.asmack.UC.VcardNameExtension;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.callhistory.CallRecordIQ;
import com.fenvero.acrophone.chat.ChatRecordIQ;
import com.fenvero.acrophone.xmpp.extension.GroupRefuseExtension;
import com.fenvero.acrophone.xmpp.extension.PushMessageExtension;
import com.fenvero.acrophone.xmpp.extension.VideoExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Holds the one XMPP connection of the app and the identity of the logged-in user.
 * The connection is built on first use from the configuration last set with setConnectionConfig
 * (the screens build it from the xmpp_host/xmpp_prot settings); resetConnection drops it so that
 * the next getConnection builds a fresh one.
 */
public class ConnectionUtils {

	/**
	 * Login name (the user part of the own JID).
	 */
	public static String loginName;
	public static String password;
	/**
	 * XMPP domain: the host part of every JID of this server.
	 */
	public static String host;
	/**
	 * User name entered at login (the account of the login service).
	 */
	public static String uumName;
	/**
	 * Folder of the cached avatars, ending with a separator; a JID's avatar is avatar + jid + ".jpg".
	 */
	public static String avatar = Util.AVATARPATH + "/";
	/**
	 * vCard of the logged-in user.
	 */
	public static VCard vCard;

	private static ConnectionConfiguration sConnectionConfig;
	private static String sXmppHost;
	private static int sXmppPort = 5222;
	private static XMPPConnection sConnection;
	private static boolean sProvidersAdded = false;

	/**
	 * Address and port of the XMPP server.
	 */
	public static synchronized void setHostPord(String xmppHost, int xmppPort) {
		sXmppHost = xmppHost;
		sXmppPort = xmppPort;
	}

	/**
	 * Configuration for the connection. A connection that is not connected is closed and dropped, so a
	 * changed server address takes effect on the next connect; a live one is kept.
	 */
	public static synchronized void setConnectionConfig(ConnectionConfiguration config) {
		sConnectionConfig = config;
		if (sConnection != null && !sConnection.isConnected()) {
			sConnection.disconnect();
			sConnection = null;
		}
	}

	/**
	 * The connection, built from the configuration set last (or, before any, from the address set
	 * with setHostPord). Never null; it may not be connected.
	 */
	public static synchronized XMPPConnection getConnection() {
		if (sConnection == null) {
			addProviders();
			ConnectionConfiguration config = sConnectionConfig;
			if (config == null) {
				config = new ConnectionConfiguration(sXmppHost, sXmppPort, "");
			}
			sConnection = new XMPPConnection(config);
			// subscription requests wait for the user's answer
			sConnection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
		}
		return sConnection;
	}

	public static synchronized boolean isConnect() {
		return sConnection != null && sConnection.isConnected();
	}

	/**
	 * Closes and drops the connection; the next getConnection builds a new one. A connection
	 * already lost is closed too, so that Smack's reconnection does not log it in again beside
	 * the new one.
	 */
	public static void resetConnection() {
		XMPPConnection old;
		synchronized (ConnectionUtils.class) {
			old = sConnection;
			sConnection = null;
		}
		if (old != null) {
			old.disconnect();
		}
	}

	/**
	 * Now as "yyyy-MM-dd HH:mm:ss", the time format of chat messages.
	 */
	public static String getStringTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Now as "yyyyMMddHHmmss", for file names.
	 */
	public static String getStringTimeNew() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	/**
	 * Registers the parsers of the app's own IQs and packet extensions, so that replies and
	 * messages arrive as those classes (the senders and listeners cast them).
	 */
	private static void addProviders() {
		if (sProvidersAdded) {
			return;
		}
		ProviderManager pm = ProviderManager.getInstance();
		// IQs
		pm.addIQProvider(Contacts.ELEMENT_NAME, Contacts.NAMESPACE, new Contacts.Provider());
		pm.addIQProvider(Presence_ex.ELEMENT_NAME, Presence_ex.NAMESPACE, new Presence_ex.Provider());
		pm.addIQProvider(Version.ELEMENT_NAME, Version.NAMESPACE, new Version.Provider());
		pm.addIQProvider(QueryUCGroup.ELEMENT_NAME, QueryUCGroup.NAMESPACE, new QueryUCGroup.Provider());
		pm.addIQProvider(ContextVcard.ELEMENT_NAME, ContextVcard.NAMESPACE, new ContextVcard.Provider());
		pm.addIQProvider(SendOutLineFileIQ.ELEMENT_NAME, SendOutLineFileIQ.NAMESPACE, new SendOutLineFileIQ.Provider());
		pm.addIQProvider(GroupFileOpProvider.ELEMENT_NAME, GroupFileOpProvider.NAMESPACE, new GroupFileOpProvider.Provider());
		pm.addIQProvider(FileTransCancleProvider.ELEMENT_NAME, FileTransCancleProvider.NAMESPACE, new FileTransCancleProvider.Provider());
		pm.addIQProvider(CallRecordIQ.ELEMENT_NAME, CallRecordIQ.NAMESPACE, new CallRecordIQ.Provider());
		pm.addIQProvider(ChatRecordIQ.ELEMENT_NAME, ChatRecordIQ.NAMESPACE, new ChatRecordIQ.ChatProvider());
		// Message and presence extensions
		pm.addExtensionProvider(PushMessageExtension.ELEMENT_NAME, PushMessageExtension.NAMESPACE, new PushMessageExtension());
		pm.addExtensionProvider(VideoExtension.ELEMENT_NAME, VideoExtension.NAMESPACE, new VideoExtension());
		pm.addExtensionProvider(InviteMsgProvider.ELEMENT_NAME, InviteMsgProvider.NAMESPACE, new InviteMsgProvider());
		pm.addExtensionProvider(ReceiverMsg.ELEMENT_NAME, ReceiverMsg.NAMESPACE, new ReceiverMsg());
		pm.addExtensionProvider(GroupRefuseExtension.ELEMENT_NAME, GroupRefuseExtension.NAMESPACE, new GroupRefuseExtension());
		pm.addExtensionProvider(KillUcPersonMsg.ELEMENT_NAME, KillUcPersonMsg.NAMESPACE, new KillUcPersonMsg());
		pm.addExtensionProvider(ConferMsgProvider.ELEMENT_NAME, ConferMsgProvider.NAMESPACE, new ConferMsgProvider());
		pm.addExtensionProvider(ChangUcPersonMsg.ELEMENT_NAME, ChangUcPersonMsg.NAMESPACE, new ChangUcPersonMsg());
		pm.addExtensionProvider(ImageOutLineMsgProvider.ELEMENT_NAME, ImageOutLineMsgProvider.NAMESPACE, new ImageOutLineMsgProvider());
		pm.addExtensionProvider(OutLineVoiceMsgProvider.ELEMENT_NAME, OutLineVoiceMsgProvider.NAMESPACE, new OutLineVoiceMsgProvider());
		pm.addExtensionProvider(LocationOutLineMsgProvider.ELEMENT_NAME, LocationOutLineMsgProvider.NAMESPACE, new LocationOutLineMsgProvider());
		pm.addExtensionProvider(NoticeMsgProvider.ELEMENT_NAME, NoticeMsgProvider.NAMESPACE, new NoticeMsgProvider());
		pm.addExtensionProvider(MessageAutoCallbackProvider.ELEMENT_NAME, MessageAutoCallbackProvider.NAMESPACE, new MessageAutoCallbackProvider());
		pm.addExtensionProvider(MessageCallbackProvider.ELEMENT_NAME, MessageCallbackProvider.NAMESPACE, new MessageCallbackProvider());
		pm.addExtensionProvider(GroupFileMsgExtension.ELEMENT_NAME, GroupFileMsgExtension.NAMESPACE, new GroupFileMsgExtension());
		pm.addExtensionProvider(VcardNameExtension.ELEMENT_NAME, VcardNameExtension.NAMESPACE, new VcardNameExtension());
		sProvidersAdded = true;
	}
}
