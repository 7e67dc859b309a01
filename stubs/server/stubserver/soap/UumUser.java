/*
 * Stand-in for the SOAP servers the app calls (the UUM web service and the SMS/TTS/fax
 * notification services), used by the tests and the start command on 127.0.0.1: a user account of
 * the UUM store. Tests seed it through SoapStubServer.addUser and read it back after the app's
 * calls (profile edits, password change).
 */
package stubserver.soap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UumUser {

	/**
	 * The profile fields of a user as the service reads and writes them (getUserByUserId answers
	 * them, updateUser takes them); id, userId and the password are kept apart.
	 */
	public static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(
			"name", "organizationId", "unit", "startDate", "endDate", "UCId", "passwordUC",
			"terminalNumberId", "email", "terminalNumber", "authenticationUsernameSIP", "passwordSS",
			"serviceLevel", "terminalType", "externalServerID", "isOrNotManager",
			"isOrNotOrganizationManager", "premiumSubscriptionsList", "organizationVisibilityList",
			"expTag", "telephone", "mobile", "address", "memo", "reserveNumber1", "reserveNumber2",
			"reserveNumber3"));

	private final String mId;
	private final String mUserId;
	private String mPassword;
	private String mKey;
	private String mUnitName;
	private String mOrganizationName;
	private final List<String> mRights = new ArrayList<String>();
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();

	UumUser(String id, String userId, String password) {
		mId = id;
		mUserId = userId;
		mPassword = password;
	}

	/** The record id (the login answers it as "id"; the app keeps it as "user_id"). */
	public synchronized String getId() {
		return mId;
	}

	/** The account name the user logs in with (the login answers it as "userId"). */
	public synchronized String getUserId() {
		return mUserId;
	}

	public synchronized String getPassword() {
		return mPassword;
	}

	synchronized void setPassword(String password) {
		mPassword = password;
	}

	/** The key of the last login (the credential header's PassWord), or null before one. */
	public synchronized String getKey() {
		return mKey;
	}

	synchronized void setKey(String key) {
		mKey = key;
	}

	/** Sets a profile field (one of {@link #FIELDS}); null removes it. */
	public synchronized UumUser set(String field, String value) {
		if (!FIELDS.contains(field)) {
			throw new IllegalArgumentException("No user field " + field);
		}
		if (value == null) {
			mFields.remove(field);
		} else {
			mFields.put(field, value);
		}
		return this;
	}

	public synchronized String get(String field) {
		return mFields.get(field);
	}

	synchronized Map<String, String> fields() {
		return new LinkedHashMap<String, String>(mFields);
	}

	/** The XMPP account the login hands out (UCId, passwordUC). */
	public UumUser setXmppAccount(String username, String password) {
		return set("UCId", username).set("passwordUC", password);
	}

	/**
	 * The SIP account the login hands out: number (e.g. 5002@example.org), authentication user,
	 * password and terminal type ("0": no SIP terminal).
	 */
	public UumUser setSipAccount(String terminalNumber, String authenticationUser, String password, String terminalType) {
		return set("terminalNumber", terminalNumber).set("authenticationUsernameSIP", authenticationUser)
				.set("passwordSS", password).set("terminalType", terminalType);
	}

	/** The rights the login lists (e.g. rights_immsg, rights_voice, POC); replaces the earlier ones. */
	public synchronized UumUser setRights(String... rights) {
		mRights.clear();
		mRights.addAll(Arrays.asList(rights));
		return this;
	}

	public synchronized List<String> getRights() {
		return new ArrayList<String>(mRights);
	}

	/** The unit and organisation names the login answers. */
	public synchronized UumUser setUnit(String unitName, String organizationName) {
		mUnitName = unitName;
		mOrganizationName = organizationName;
		return this;
	}

	public synchronized String getUnitName() {
		return mUnitName;
	}

	public synchronized String getOrganizationName() {
		return mOrganizationName;
	}
}
