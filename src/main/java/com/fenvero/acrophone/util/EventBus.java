/*
 * Sends fixed-action broadcasts through a given Context for finished contact and group-member
 * queries, location-report start, stop and reset, a successful reconnect, a SIP disconnect and a
 * contact refresh. Each method builds an Intent carrying only its action, with no extras, and
 * sends it. Receivers elsewhere must register for the same action string. One shared instance is
 * reached through getInstance.
 */
package com.fenvero.acrophone.util;

import android.content.Context;
import android.content.Intent;

/**
 * 自定义事件广播
 *
 */
public class EventBus {

	/**
	 * The action strings are public static but not final, so reassigning one changes what later
	 * sends use and what receivers must match.
	 */
	public static String RECONNECT_SUCCESSFUL    = "com.fenvero.acrophone.reconnect.successful";
	public static String QUERY_CONTACT_COMPLETE      = "query_contact_complete";
	public static String QUERY_GROUP_MEMBER_COMPLETE = "query_group_member_complete";
	public static String START_LOCATION_REPORT       = "com.fenvero.acrophone.location.start";
	public static String STOP_LOCATION_REPORT        = "com.fenvero.acrophone.location.stop";
	public static String RESET_LOCATION_REPORT		 = "com.fenvero.acrophone.location.reset";
    public static String SIP_DISCONNECTED            = "com.fenvero.acrophone.sip.disconnected";

    public static String JID_KEY                     = "com.fenvero.acrophone.xmpp.jid";

	/**
	 * Created when the class loads; the private constructor stops other code from making more.
	 */
	public static EventBus mInstance                 = new EventBus();
	private EventBus(){

	}

	public static EventBus getInstance(){
		return mInstance;
	}

	public void notifyQueryContactComplete(Context context){
		Intent intent = new Intent(QUERY_CONTACT_COMPLETE);
		context.sendBroadcast(intent);
	}

	public void notifyQueryGroupMemComplete(Context context){
		Intent intent = new Intent(QUERY_GROUP_MEMBER_COMPLETE);
		context.sendBroadcast(intent);
	}

	public void startLocationReport(Context context){
		Intent intent = new Intent(START_LOCATION_REPORT);
		context.sendBroadcast(intent);
	}

	public void stopLocationReport(Context context){
		Intent intent = new Intent(STOP_LOCATION_REPORT);
		context.sendBroadcast(intent);
	}

	public void resettLocationReport(Context context){
		Intent intent = new Intent(RESET_LOCATION_REPORT);
		context.sendBroadcast(intent);
	}

	public void notifyReconnectSuccessful(Context context) {
		Intent intent = new Intent(RECONNECT_SUCCESSFUL);
		context.sendBroadcast(intent);
	}

    public void notifySipDisconnected(Context context) {
        Intent intent = new Intent(SIP_DISCONNECTED);
        context.sendBroadcast(intent);
    }

    /**
     * This action is a literal here, not one of the fields above.
     */
    public void notifyRefreshContacts(Context context) {
        Intent intent = new Intent();
        intent.setAction("refrash_contact_broadcast");

        context.sendBroadcast(intent);
    }
}
