/*
 * Stand-in for the SOAP servers the app calls, used by the tests and the start command on
 * 127.0.0.1: one HTTP server (any free port) serving
 *  - the UUM web service (axis2 style, namespace http://webServiceClass) at
 *    /axis2/services/UUMWebService: forceLoginin, getServiceAddressByName, getUserByUserId,
 *    updateUser, updatePasswordByUserId, getEnterpriseContactsById,
 *    getEnterpriseContactsIdListByUCIdList, updateEnterpriseContacts. Each answers an XML
 *    document ("result" element) as the text of its "return" element. Every call but
 *    forceLoginin needs the CredentialSoapHeader (UserId, PassWord) that the login hands out
 *    ("userId" and "password" of its result: the key of that login).
 *    errorCode: 2000 done, 4000 bad request, 4010 bad credential header, 4011 no such account,
 *    4012 wrong password, 4040 not found.
 *  - the notification services (.NET document/literal, namespace http://tempuri.org/):
 *    IMsgWService/SendMsg at /SMSWebService, ITTSWService/SendTTS at /TTSWebService and
 *    IFaxWService/SendFax at /FaxWebService (base64 file data). They keep what they accept and
 *    answer a JSON result, {"state":"0",...} when sent, {"state":"1",...} when refused.
 * The answers are computed from an in-memory store that the tests seed through this class.
 */
package stubserver.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SoapStubServer {

	public static final String HOST = "127.0.0.1";
	public static final String UUM_PATH = "/axis2/services/UUMWebService";
	public static final String SMS_PATH = "/SMSWebService";
	public static final String TTS_PATH = "/TTSWebService";
	public static final String FAX_PATH = "/FaxWebService";

	public static final String OK = "2000";
	public static final String BAD_REQUEST = "4000";
	public static final String BAD_CREDENTIAL = "4010";
	public static final String NO_SUCH_ACCOUNT = "4011";
	public static final String WRONG_PASSWORD = "4012";
	public static final String NOT_FOUND = "4040";

	static final String UUM_NAMESPACE = "http://webServiceClass";
	static final String TEMPURI = "http://tempuri.org/";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private HttpServer mServer;
	private ExecutorService mExecutor;
	private int mPort = -1;

	private final Map<String, UumUser> mUsers = new LinkedHashMap<String, UumUser>();
	private final Map<String, EnterpriseContact> mContacts = new LinkedHashMap<String, EnterpriseContact>();
	private final Map<String, String[]> mAddresses = new LinkedHashMap<String, String[]>();
	/** The names published at this server's own paths, moved along when it starts again. */
	private final Set<String> mOwnAddresses = new HashSet<String>();
	private final Map<String, String> mPrefixes = new LinkedHashMap<String, String>();
	private String mXmppInnerHost;
	private String mXmppOuterHost;
	private String mXmppPort;
	private String mSipMainHost;
	private String mSipReserveHost;
	private String mSipPort;
	private int mNextId = 1001;
	private DirectoryListener mDirectoryListener;

	private final List<String> mUumOperations = new ArrayList<String>();
	private final List<SentNotification> mSms = new ArrayList<SentNotification>();
	private final List<SentNotification> mTts = new ArrayList<SentNotification>();
	private final List<SentNotification> mFaxes = new ArrayList<SentNotification>();

	/**
	 * Starts serving on 127.0.0.1 at a free port. The services "sms", "tts" and "fax" are
	 * published at this server's own paths unless set before.
	 */
	public synchronized void start() throws IOException {
		if (mServer != null) {
			return;
		}
		mServer = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		mServer.createContext(UUM_PATH, new Handler(Service.UUM));
		mServer.createContext(SMS_PATH, new Handler(Service.SMS));
		mServer.createContext(TTS_PATH, new Handler(Service.TTS));
		mServer.createContext(FAX_PATH, new Handler(Service.FAX));
		mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "soap-stub-server");
				thread.setDaemon(true);
				return thread;
			}
		});
		mServer.setExecutor(mExecutor);
		mServer.start();
		mPort = mServer.getAddress().getPort();
		publishOwn("sms", SMS_PATH);
		publishOwn("tts", TTS_PATH);
		publishOwn("fax", FAX_PATH);
	}

	private void publishOwn(String name, String path) {
		if (!mAddresses.containsKey(name) || mOwnAddresses.contains(name)) {
			setServiceAddress(name, "http", HOST, mPort, path.substring(1));
			mOwnAddresses.add(name);
		}
	}

	/** Serves another SOAP service at a path of this server (e.g. the approval service). */
	public synchronized void addService(String path, com.sun.net.httpserver.HttpHandler handler) {
		mServer.createContext(path, handler);
	}

	public synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
			mExecutor = null;
		}
	}

	public synchronized int getPort() {
		return mPort;
	}

	public String getHost() {
		return HOST;
	}

	/** http://127.0.0.1:port */
	public synchronized String getBaseUrl() {
		return "http://" + HOST + ":" + mPort;
	}

	public String getUumUrl() {
		return getBaseUrl() + UUM_PATH;
	}

	// ---- seeding and reading the store ----

	/** Adds a UUM account (userId: the name it logs in with) and gives it the next record id. */
	public synchronized UumUser addUser(String userId, String password) {
		final UumUser user = new UumUser(String.valueOf(mNextId++), userId, password);
		mUsers.put(userId, user);
		return user;
	}

	/** The account with this user id (login name) or record id, or null. */
	public synchronized UumUser getUser(String userIdOrId) {
		if (userIdOrId == null) {
			return null;
		}
		final UumUser user = mUsers.get(userIdOrId);
		if (user != null) {
			return user;
		}
		for (UumUser other : mUsers.values()) {
			if (userIdOrId.equals(other.getId())) {
				return other;
			}
		}
		return null;
	}

	public synchronized EnterpriseContact addEnterpriseContact(String id, String name, String ucId) {
		final EnterpriseContact contact = new EnterpriseContact(id).set("name", name).set("UCId", ucId);
		mContacts.put(id, contact);
		return contact;
	}

	public synchronized EnterpriseContact getEnterpriseContact(String id) {
		return id == null ? null : mContacts.get(id);
	}

	/** Told of each enterprise contact the app updates: the user directory holds them once, as a user's vCard too. */
	public interface DirectoryListener {
		void enterpriseContactUpdated(String ucId, Map<String, String> fields);
	}

	public synchronized void setDirectoryListener(DirectoryListener listener) {
		mDirectoryListener = listener;
	}

	/**
	 * The address getServiceAddressByName answers for a name (sms, tts, fax, poc_wan, poc_lan,
	 * ...). The app joins protocol://host:port/path.
	 */
	public synchronized void setServiceAddress(String name, String protocol, String host, int port, String path) {
		mOwnAddresses.remove(name);
		mAddresses.put(name, new String[] { protocol, host, String.valueOf(port), path });
	}

	/** An address without protocol-specific path (e.g. the POC server). */
	public void setServiceAddress(String name, String host, int port) {
		setServiceAddress(name, "http", host, port, "");
	}

	/** The XMPP server the login hands out (instantMessageMainIP/ReserveIP/Port). */
	public synchronized void setXmppServer(String innerHost, String outerHost, int port) {
		mXmppInnerHost = innerHost;
		mXmppOuterHost = outerHost;
		mXmppPort = String.valueOf(port);
	}

	/** The SIP server the login hands out (SSLoginMainIP/ReserveIP/Port). */
	public synchronized void setSipServer(String mainHost, String reserveHost, int port) {
		mSipMainHost = mainHost;
		mSipReserveHost = reserveHost;
		mSipPort = String.valueOf(port);
	}

	/**
	 * A dial prefix the login hands out, by type: UC, Office, Home, Cellphone, LongDistCall,
	 * Other; null removes it.
	 */
	public synchronized void setDialPrefix(String type, String prefix) {
		if (prefix == null) {
			mPrefixes.remove(type);
		} else {
			mPrefixes.put(type, prefix);
		}
	}

	/** The names of the UUM operations called so far, in order. */
	public synchronized List<String> getUumOperations() {
		return new ArrayList<String>(mUumOperations);
	}

	public synchronized List<SentNotification> getSentSms() {
		return new ArrayList<SentNotification>(mSms);
	}

	public synchronized List<SentNotification> getSentTts() {
		return new ArrayList<SentNotification>(mTts);
	}

	public synchronized List<SentNotification> getSentFaxes() {
		return new ArrayList<SentNotification>(mFaxes);
	}

	// ---- HTTP and SOAP ----

	private enum Service {
		UUM(UUM_NAMESPACE, null), SMS(TEMPURI, "IMsgWService"), TTS(TEMPURI, "ITTSWService"), FAX(TEMPURI, "IFaxWService");

		final String namespace;
		final String contract;

		Service(String namespace, String contract) {
			this.namespace = namespace;
			this.contract = contract;
		}

		/** The SOAP action of an operation: namespace/op (axis2) or namespace + contract/op (.NET). */
		String action(String operation) {
			return contract == null ? namespace + "/" + operation : namespace + contract + "/" + operation;
		}
	}

	/** A reply body, or a fault. */
	private static final class Reply {
		final String body;
		final String faultCode;
		final String faultString;

		private Reply(String body, String faultCode, String faultString) {
			this.body = body;
			this.faultCode = faultCode;
			this.faultString = faultString;
		}

		static Reply body(String body) {
			return new Reply(body, null, null);
		}

		static Reply fault(String code, String message) {
			return new Reply(null, code, message);
		}
	}

	private final class Handler implements HttpHandler {
		private final Service mService;

		Handler(Service service) {
			mService = service;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				if (!"POST".equals(exchange.getRequestMethod())) {
					send(exchange, 405, "text/plain; charset=utf-8", "SOAP requests are POSTed".getBytes(UTF8));
					return;
				}
				String envNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
				Reply reply;
				try {
					final SoapXml.Node envelope = SoapXml.parse(exchange.getRequestBody());
					final SoapXml.Node body = envelope.child("Body");
					if (!"Envelope".equals(envelope.name) || body == null || body.first() == null) {
						reply = Reply.fault("Client", "No SOAP envelope with a body element");
					} else {
						envNamespace = envelope.namespace;
						reply = dispatch(mService, soapAction(exchange), envelope.child("Header"), body.first());
					}
				} catch (XmlPullParserException e) {
					reply = Reply.fault("Client", "Unreadable request: " + e.getMessage());
				} catch (RuntimeException e) {
					reply = Reply.fault("Server", String.valueOf(e));
				}
				final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				sb.append("<soap:Envelope xmlns:soap=\"").append(SoapXml.escape(envNamespace)).append("\"><soap:Body>");
				if (reply.body != null) {
					sb.append(reply.body);
				} else {
					// The fault is always written with the SOAP 1.1 faultcode and faultstring
					// elements and sent as text/xml, even when the request came in a SOAP 1.2
					// envelope whose namespace is echoed above. A SOAP 1.2 service answers faults
					// with Code and Reason elements under application/soap+xml, with Sender and
					// Receiver rather than Client and Server.
					sb.append("<soap:Fault><faultcode>soap:").append(reply.faultCode).append("</faultcode><faultstring>")
							.append(SoapXml.escape(reply.faultString)).append("</faultstring></soap:Fault>");
				}
				sb.append("</soap:Body></soap:Envelope>");
				send(exchange, reply.body != null ? 200 : 500, "text/xml; charset=utf-8", sb.toString().getBytes(UTF8));
			} finally {
				exchange.close();
			}
		}
	}

	private static String soapAction(HttpExchange exchange) {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action == null) {
			return "";
		}
		action = action.trim();
		if (action.length() >= 2 && action.startsWith("\"") && action.endsWith("\"")) {
			action = action.substring(1, action.length() - 1);
		}
		return action;
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		final OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Reply dispatch(Service service, String action, SoapXml.Node header, SoapXml.Node operation) {
		final String name = operation.name;
		if (!service.namespace.equals(operation.namespace)) {
			return Reply.fault("Client", "Unknown operation {" + operation.namespace + "}" + name);
		}
		// axis2 also dispatches on the body element when the action is empty; WCF needs the action.
		if ((service.contract != null || action.length() > 0) && !service.action(name).equals(action)) {
			return Reply.fault("Client", "Action '" + action + "' is not served here for operation " + name);
		}
		switch (service) {
			case UUM:
				return uum(name, header, operation);
			case SMS:
				return "SendMsg".equals(name) ? sendText(mSms, operation, "SendMsg") : unknown(name);
			case TTS:
				return "SendTTS".equals(name) ? sendText(mTts, operation, "SendTTS") : unknown(name);
			case FAX:
				return "SendFax".equals(name) ? sendFax(operation) : unknown(name);
			default:
				return unknown(name);
		}
	}

	private static Reply unknown(String operation) {
		return Reply.fault("Client", "Operation " + operation + " is not served");
	}

	// ---- UUM ----

	private static String param(SoapXml.Node operation, String name) {
		final SoapXml.Node child = operation.child(name);
		return child == null ? null : child.text();
	}

	private synchronized Reply uum(String name, SoapXml.Node header, SoapXml.Node operation) {
		mUumOperations.add(name);
		final String result;
		if ("forceLoginin".equals(name)) {
			result = forceLoginin(param(operation, "userName"), param(operation, "password"));
		} else {
			final boolean known = "getServiceAddressByName".equals(name) || "getUserByUserId".equals(name)
					|| "updateUser".equals(name) || "updatePasswordByUserId".equals(name)
					|| "getEnterpriseContactsById".equals(name)
					|| "getEnterpriseContactsIdListByUCIdList".equals(name)
					|| "updateEnterpriseContacts".equals(name);
			if (!known) {
				return unknown(name);
			}
			if (authenticate(header) == null) {
				result = result(BAD_CREDENTIAL, "Credential header missing or not valid", null);
			} else if ("getServiceAddressByName".equals(name)) {
				result = getServiceAddressByName(param(operation, "name"));
			} else if ("getUserByUserId".equals(name)) {
				result = getUserByUserId(param(operation, "userId"));
			} else if ("updateUser".equals(name)) {
				result = updateUser(param(operation, "xmlData"));
			} else if ("updatePasswordByUserId".equals(name)) {
				result = updatePassword(param(operation, "userId"), param(operation, "oldPassword"),
						param(operation, "newPassword"));
			} else if ("getEnterpriseContactsById".equals(name)) {
				result = getEnterpriseContactsById(param(operation, "id"));
			} else if ("getEnterpriseContactsIdListByUCIdList".equals(name)) {
				result = getEnterpriseContactsIds(param(operation, "uCIdsXml"));
			} else {
				result = updateEnterpriseContacts(param(operation, "xmlData"));
			}
		}
		return Reply.body("<ns:" + name + "Response xmlns:ns=\"" + UUM_NAMESPACE + "\"><ns:return>"
				+ SoapXml.escape(result) + "</ns:return></ns:" + name + "Response>");
	}

	private UumUser authenticate(SoapXml.Node header) {
		final SoapXml.Node credential = header == null ? null : header.child("CredentialSoapHeader");
		if (credential == null) {
			return null;
		}
		final SoapXml.Node userId = credential.child("UserId");
		final SoapXml.Node key = credential.child("PassWord");
		final UumUser user = getUser(userId == null ? null : userId.text());
		if (user == null || user.getKey() == null || key == null || !user.getKey().equals(key.text())) {
			return null;
		}
		return user;
	}

	/** A result document: state, errorCode, errorMessage, then the given elements. */
	private static String result(String errorCode, String message, Map<String, String> values) {
		final StringBuilder sb = new StringBuilder("<result>");
		SoapXml.element(sb, "state", OK.equals(errorCode) ? "success" : "failure");
		SoapXml.element(sb, "errorCode", errorCode);
		SoapXml.element(sb, "errorMessage", message);
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
				SoapXml.element(sb, entry.getKey(), entry.getValue());
			}
		}
		return sb.append("</result>").toString();
	}

	private String forceLoginin(String userName, String password) {
		final UumUser user = userName == null ? null : mUsers.get(userName);
		if (user == null) {
			return result(NO_SUCH_ACCOUNT, "No account " + userName, null);
		}
		if (password == null || !password.equals(user.getPassword())) {
			return result(WRONG_PASSWORD, "Wrong password", null);
		}
		// A forced login: the key of an earlier login stops being valid.
		user.setKey(UUID.randomUUID().toString().replace("-", ""));
		final Map<String, String> fields = user.fields();
		final Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("id", user.getId());
		values.put("userId", user.getUserId());
		values.put("password", user.getKey());
		for (String field : new String[] { "UCId", "passwordUC", "terminalNumber", "authenticationUsernameSIP",
				"passwordSS", "terminalType" }) {
			values.put(field, fields.get(field));
		}
		values.put("SSLoginMainIP", mSipMainHost);
		values.put("SSLoginReserveIP", mSipReserveHost);
		values.put("SSLoginPort", mSipPort);
		values.put("instantMessageMainIP", mXmppInnerHost);
		values.put("instantMessageReserveIP", mXmppOuterHost);
		values.put("instantMessagePort", mXmppPort);
		final StringBuilder privilege = new StringBuilder();
		for (String right : user.getRights()) {
			if (privilege.length() > 0) {
				privilege.append('$');
			}
			privilege.append(right);
		}
		values.put("privilege", privilege.toString());
		values.put("unitName", user.getUnitName());
		values.put("organizationName", user.getOrganizationName());
		final String doc = result(OK, "Login succeeded", values);
		// Dial prefixes: <prefix type="..."><number>...</number></prefix>, the number as the first
		// content of the prefix element.
		final StringBuilder prefixes = new StringBuilder("<prefixes>");
		for (Map.Entry<String, String> entry : mPrefixes.entrySet()) {
			prefixes.append("<prefix type=\"").append(SoapXml.escape(entry.getKey())).append("\">");
			SoapXml.element(prefixes, "number", entry.getValue());
			prefixes.append("</prefix>");
		}
		prefixes.append("</prefixes>");
		return doc.substring(0, doc.length() - "</result>".length()) + prefixes + "</result>";
	}

	private String getServiceAddressByName(String name) {
		final String[] address = name == null ? null : mAddresses.get(name);
		if (address == null) {
			return result(NOT_FOUND, "No service named " + name, null);
		}
		final Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("name", name);
		values.put("protocol", address[0]);
		values.put("host", address[1]);
		values.put("port", address[2]);
		values.put("path", address[3]);
		return result(OK, "Service found", values);
	}

	private String getUserByUserId(String userId) {
		final UumUser user = getUser(userId);
		if (user == null) {
			return result(NOT_FOUND, "No user " + userId, null);
		}
		final Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("id", user.getId());
		values.put("userId", user.getUserId());
		values.putAll(user.fields());
		return result(OK, "User found", values);
	}

	/** Parses an XML document the client passes as a string; null when it is no XML. */
	private static SoapXml.Node parseData(String xml) {
		if (xml == null || xml.trim().length() == 0) {
			return null;
		}
		try {
			return SoapXml.parse(xml);
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	private String updateUser(String xmlData) {
		final SoapXml.Node data = parseData(xmlData);
		if (data == null || !"user".equals(data.name)) {
			return result(BAD_REQUEST, "xmlData holds no user element", null);
		}
		final SoapXml.Node id = data.child("id") != null ? data.child("id") : data.child("userId");
		final UumUser user = getUser(id == null ? null : id.text());
		if (user == null) {
			return result(NOT_FOUND, "No user " + (id == null ? null : id.text()), null);
		}
		// The password changes only through updatePasswordByUserId.
		for (SoapXml.Node child : data.children) {
			if (UumUser.FIELDS.contains(child.name)) {
				user.set(child.name, child.text());
			}
		}
		return result(OK, "User updated", null);
	}

	private String updatePassword(String userId, String oldPassword, String newPassword) {
		final UumUser user = getUser(userId);
		if (user == null) {
			return result(NOT_FOUND, "No user " + userId, null);
		}
		if (oldPassword == null || !oldPassword.equals(user.getPassword())) {
			return result(WRONG_PASSWORD, "The old password is wrong", null);
		}
		if (newPassword == null || newPassword.length() == 0) {
			return result(BAD_REQUEST, "The new password is empty", null);
		}
		user.setPassword(newPassword);
		return result(OK, "Password changed", null);
	}

	private String getEnterpriseContactsById(String id) {
		final EnterpriseContact contact = getEnterpriseContact(id);
		if (contact == null) {
			return result(NOT_FOUND, "No enterprise contact " + id, null);
		}
		final Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("id", contact.getId());
		values.putAll(contact.fields());
		return result(OK, "Enterprise contact found", values);
	}

	private String getEnterpriseContactsIds(String uCIdsXml) {
		final SoapXml.Node data = parseData(uCIdsXml);
		if (data == null) {
			return result(BAD_REQUEST, "uCIdsXml is no XML", null);
		}
		final StringBuilder ids = new StringBuilder();
		for (SoapXml.Node child : data.children) {
			if (!"UCId".equals(child.name)) {
				continue;
			}
			for (EnterpriseContact contact : mContacts.values()) {
				if (child.text() != null && child.text().equals(contact.get("UCId"))) {
					SoapXml.element(ids, "enterpriseContactsId", contact.getId());
				}
			}
		}
		if (ids.length() == 0) {
			return result(NOT_FOUND, "No enterprise contact for these UC ids", null);
		}
		final String doc = result(OK, "Enterprise contacts found", null);
		return doc.substring(0, doc.length() - "</result>".length()) + ids + "</result>";
	}

	private String updateEnterpriseContacts(String xmlData) {
		final SoapXml.Node data = parseData(xmlData);
		if (data == null || !"enterpriseContacts".equals(data.name)) {
			return result(BAD_REQUEST, "xmlData holds no enterpriseContacts element", null);
		}
		final SoapXml.Node id = data.child("id");
		final EnterpriseContact contact = getEnterpriseContact(id == null ? null : id.text());
		if (contact == null) {
			return result(NOT_FOUND, "No enterprise contact " + (id == null ? null : id.text()), null);
		}
		for (SoapXml.Node child : data.children) {
			if (EnterpriseContact.FIELDS.contains(child.name)) {
				contact.set(child.name, child.text());
			}
		}
		if (mDirectoryListener != null && contact.get("UCId") != null) {
			mDirectoryListener.enterpriseContactUpdated(contact.get("UCId"), contact.fields());
		}
		return result(OK, "Enterprise contact updated", null);
	}

	// ---- notification services ----

	/** The values of a .NET request: only elements of the service's namespace count. */
	private static String dotNetParam(SoapXml.Node operation, String name) {
		for (SoapXml.Node child : operation.children) {
			if (child.name.equals(name) && TEMPURI.equals(child.namespace)) {
				return child.text();
			}
		}
		return null;
	}

	private static List<String> recipients(String list) {
		final List<String> recipients = new ArrayList<String>();
		if (list != null) {
			for (String number : list.split(";")) {
				if (number.trim().length() > 0) {
					recipients.add(number.trim());
				}
			}
		}
		return recipients;
	}

	private static Reply dotNetReply(String operation, String json) {
		return Reply.body("<" + operation + "Response xmlns=\"" + TEMPURI + "\"><" + operation + "Result>"
				+ SoapXml.escape(json) + "</" + operation + "Result></" + operation + "Response>");
	}

	private static String state(boolean sent, String message) {
		return "{\"state\":\"" + (sent ? "0" : "1") + "\",\"message\":" + SoapXml.json(message) + "}";
	}

	private synchronized Reply sendText(List<SentNotification> sent, SoapXml.Node operation, String name) {
		final String id = dotNetParam(operation, "ID");
		final List<String> recipients = recipients(dotNetParam(operation, "Target"));
		final String content = dotNetParam(operation, "Content");
		if (recipients.isEmpty()) {
			return dotNetReply(name, state(false, "No target number"));
		}
		if (content == null || content.length() == 0) {
			return dotNetReply(name, state(false, "No content"));
		}
		sent.add(new SentNotification(id, recipients, content, null, null));
		return dotNetReply(name, state(true, "Sent to " + recipients.size() + " number(s)"));
	}

	private synchronized Reply sendFax(SoapXml.Node operation) {
		final String id = dotNetParam(operation, "Send_Id");
		final List<String> recipients = recipients(dotNetParam(operation, "Recv_List"));
		final String fileName = dotNetParam(operation, "FileName");
		final String fileData = dotNetParam(operation, "FileData");
		byte[] data = null;
		if (fileData != null) {
			try {
				data = Base64.getMimeDecoder().decode(fileData);
			} catch (IllegalArgumentException e) {
				return dotNetReply("SendFax", state(false, "FileData is no base64"));
			}
		}
		if (recipients.isEmpty()) {
			return dotNetReply("SendFax", state(false, "No target number"));
		}
		if (data == null || data.length == 0) {
			return dotNetReply("SendFax", state(false, "No file data"));
		}
		mFaxes.add(new SentNotification(id, recipients, null, fileName, data));
		return dotNetReply("SendFax", state(true, "Fax of " + data.length + " bytes sent to " + recipients.size()
				+ " number(s)"));
	}
}
