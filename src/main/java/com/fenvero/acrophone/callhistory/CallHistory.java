/*
 * An IQ with no payload, since getChildElementXML returns null, that only holds message type names
 * for adding, deleting, editing, querying and configuring call records and counting new ones.
 */
package com.fenvero.acrophone.callhistory;

import org.jivesoftware.smack.packet.IQ;

public class CallHistory extends IQ {
	public static final String ADD_MSG_TYPE = "call_ record_add";
	public static final String DEL_MSG_TYPE = "call_ record_del";
	public static final String EDIT_MSG_TYPE = "call_ record_edit";
	public static final String QUERY_MSG_TYPE = "call_record_query";
	public static final String SET_MSG_TYPE = "call_ record_setting";
	public static final String GET_NEW_COUNT_MSG_TYPE = "call_ record_get_new_count";

	public CallHistory() {

	}

	@Override
	public String getChildElementXML() {
		return null;
	}
}
