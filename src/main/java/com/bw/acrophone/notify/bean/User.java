/*
 * Holds one user record as mutable string fields with plain accessors and turns it into XML for
 * sending. toXML walks the fields in a fixed order through appendElement, which drops null values
 * and passes the rest through escape. toString puts the response status in front of that XML. No
 * field is parsed or checked here, so dates, flags and numbers stay as whatever text was set.
 */
package com.bw.acrophone.notify.bean;

/**
 * A UUM user as getUserByUserId returns it (see ServiceUserParser) and updateUser takes it
 * ({@link #toXML()}, the same element names inside a "user" element).
 */
public class User {
	/**
	 * state and errorCode describe a response rather than the user. toXML leaves both out, and
	 * only toString shows them.
	 */
	private String state;
	private String errorCode;
	private String id;
	private String name;
	private String organizationId;
	private String userId;
	private String unit;
	/**
	 * password, passwordUC and passwordSS are written by toXML like any other field, so they also
	 * appear in toString's output.
	 */
	private String password;
	/**
	 * startDate and endDate are kept as text; no date format is checked or converted here.
	 */
	private String startDate;
	private String endDate;
	private String UCId;
	private String passwordUC;
	private String terminalNumberId;
	private String email;
	private String terminalNumber;
	private String authenticationUsernameSIP;
	private String passwordSS;
	private String serviceLevel;
	private String terminalType;
	private String externalServerID;
	/**
	 * The isOrNot flags are strings as well, so their meaning rests on the text the caller sets.
	 * This class compares none of them.
	 */
	private String isOrNotManager;
	private String isOrNotOrganizationManager;
	private String organizationManageId;
	/**
	 * Each list field is a single string, and any separator inside it passes through toXML
	 * unchanged apart from escaping.
	 */
	private String premiumSubscriptionsList;
	private String organizationVisibilityList;
	private String expTag;
	private String telephone;
	private String mobile;
	private String address;
	private String memo;
	private String reserveNumber1;
	private String reserveNumber2;
	private String reserveNumber3;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getUCId() {
		return UCId;
	}

	public void setUCId(String UCId) {
		this.UCId = UCId;
	}

	public String getPasswordUC() {
		return passwordUC;
	}

	public void setPasswordUC(String passwordUC) {
		this.passwordUC = passwordUC;
	}

	public String getTerminalNumberId() {
		return terminalNumberId;
	}

	public void setTerminalNumberId(String terminalNumberId) {
		this.terminalNumberId = terminalNumberId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public String getAuthenticationUsernameSIP() {
		return authenticationUsernameSIP;
	}

	public void setAuthenticationUsernameSIP(String authenticationUsernameSIP) {
		this.authenticationUsernameSIP = authenticationUsernameSIP;
	}

	public String getPasswordSS() {
		return passwordSS;
	}

	public void setPasswordSS(String passwordSS) {
		this.passwordSS = passwordSS;
	}

	public String getServiceLevel() {
		return serviceLevel;
	}

	public void setServiceLevel(String serviceLevel) {
		this.serviceLevel = serviceLevel;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public void setTerminalType(String terminalType) {
		this.terminalType = terminalType;
	}

	public String getExternalServerID() {
		return externalServerID;
	}

	public void setExternalServerID(String externalServerID) {
		this.externalServerID = externalServerID;
	}

	public String getIsOrNotManager() {
		return isOrNotManager;
	}

	public void setIsOrNotManager(String isOrNotManager) {
		this.isOrNotManager = isOrNotManager;
	}

	public String getIsOrNotOrganizationManager() {
		return isOrNotOrganizationManager;
	}

	public void setIsOrNotOrganizationManager(String isOrNotOrganizationManager) {
		this.isOrNotOrganizationManager = isOrNotOrganizationManager;
	}

	public String getOrganizationManageId() {
		return organizationManageId;
	}

	public void setOrganizationManageId(String organizationManageId) {
		this.organizationManageId = organizationManageId;
	}

	public String getPremiumSubscriptionsList() {
		return premiumSubscriptionsList;
	}

	public void setPremiumSubscriptionsList(String premiumSubscriptionsList) {
		this.premiumSubscriptionsList = premiumSubscriptionsList;
	}

	public String getOrganizationVisibilityList() {
		return organizationVisibilityList;
	}

	public void setOrganizationVisibilityList(String organizationVisibilityList) {
		this.organizationVisibilityList = organizationVisibilityList;
	}

	public String getExpTag() {
		return expTag;
	}

	public void setExpTag(String expTag) {
		this.expTag = expTag;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getReserveNumber1() {
		return reserveNumber1;
	}

	public void setReserveNumber1(String reserveNumber1) {
		this.reserveNumber1 = reserveNumber1;
	}

	public String getReserveNumber2() {
		return reserveNumber2;
	}

	public void setReserveNumber2(String reserveNumber2) {
		this.reserveNumber2 = reserveNumber2;
	}

	public String getReserveNumber3() {
		return reserveNumber3;
	}

	public void setReserveNumber3(String reserveNumber3) {
		this.reserveNumber3 = reserveNumber3;
	}

	/**
	 * Skips null values entirely, so an unset field produces no element. An empty string still
	 * gives an empty pair such as <memo></memo>.
	 */
	private static void appendElement(StringBuilder sb, String tag, String value) {
		if (value != null) {
			sb.append('<').append(tag).append('>').append(escape(value)).append("</").append(tag).append('>');
		}
	}

	/**
	 * Replaces & before < and >, because doing it last would escape the ampersands just added. For
	 * example, "R&D <x>" becomes "R&amp;D &lt;x&gt;". Quotes are left as they are, which element
	 * text allows.
	 */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * The user as the XML that updateUser takes; values not set are left out.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// The element order below is fixed no matter which fields are set. With only userId "u1"
		// and name "Ann" set, the result is <user><name>Ann</name><userId>u1</userId></user>: name
		// comes first because it is appended earlier.
		sb.append("<user>");
		appendElement(sb, "id", id);
		appendElement(sb, "name", name);
		appendElement(sb, "organizationId", organizationId);
		appendElement(sb, "userId", userId);
		appendElement(sb, "unit", unit);
		appendElement(sb, "password", password);
		appendElement(sb, "startDate", startDate);
		appendElement(sb, "endDate", endDate);
		appendElement(sb, "UCId", UCId);
		appendElement(sb, "passwordUC", passwordUC);
		appendElement(sb, "terminalNumberId", terminalNumberId);
		appendElement(sb, "email", email);
		appendElement(sb, "terminalNumber", terminalNumber);
		appendElement(sb, "authenticationUsernameSIP", authenticationUsernameSIP);
		appendElement(sb, "passwordSS", passwordSS);
		appendElement(sb, "serviceLevel", serviceLevel);
		appendElement(sb, "terminalType", terminalType);
		appendElement(sb, "externalServerID", externalServerID);
		appendElement(sb, "isOrNotManager", isOrNotManager);
		appendElement(sb, "isOrNotOrganizationManager", isOrNotOrganizationManager);
		appendElement(sb, "premiumSubscriptionsList", premiumSubscriptionsList);
		appendElement(sb, "organizationVisibilityList", organizationVisibilityList);
		appendElement(sb, "expTag", expTag);
		appendElement(sb, "telephone", telephone);
		appendElement(sb, "mobile", mobile);
		appendElement(sb, "address", address);
		appendElement(sb, "memo", memo);
		appendElement(sb, "reserveNumber1", reserveNumber1);
		appendElement(sb, "reserveNumber2", reserveNumber2);
		appendElement(sb, "reserveNumber3", reserveNumber3);
		sb.append("</user>");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Puts state and errorCode, which toXML omits, in front of the XML body; unset values
		// print as "null".
		return "User{state=" + state + ", errorCode=" + errorCode + ", " + toXML() + "}";
	}
}
