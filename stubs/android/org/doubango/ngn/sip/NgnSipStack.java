/*
 * Stand-in for the SIP engine's SIP stack (native, not served): holds the identity it was
 * registered with. There is no network stack behind it, so ENUM lookups find no record.
 */
package org.doubango.ngn.sip;

import android.util.Log;

public class NgnSipStack {
	private static final String TAG = NgnSipStack.class.getCanonicalName();

	private final String mIdentity;

	public NgnSipStack(String identity) {
		mIdentity = identity;
	}

	public String getIdentity() {
		return mIdentity;
	}

	/**
	 * ENUM (RFC 6116) lookup of a service for an E.164 number under domain. The stand-in has no
	 * DNS resolver for NAPTR records, so no number maps to a URI and the caller keeps its own.
	 */
	public String dnsENUM(String service, String e164num, String domain) {
		Log.d(TAG, "ENUM " + service + " " + e164num + " in " + domain + ": no NAPTR resolver");
		return null;
	}
}
