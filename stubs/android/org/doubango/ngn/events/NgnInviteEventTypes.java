/*
 * Stand-in for the SIP engine's INVITE event kinds (not served): what happened to a call session,
 * carried by NgnInviteEventArgs.
 */
package org.doubango.ngn.events;

public enum NgnInviteEventTypes {
	INCOMING,
	INPROGRESS,
	RINGING,
	CONNECTED,
	MEDIA_UPDATED,
	REMOTE_DEVICE_INFO_CHANGED,
	TERMINATED,
}
