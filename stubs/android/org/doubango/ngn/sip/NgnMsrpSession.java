/*
 * Stand-in for the SIP engine's MSRP session registry (not served): chat and file-transfer
 * sessions run over the native MSRP stack, which this stand-in does not have, so the registry
 * holds only sessions that stack would have opened.
 */
package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnPredicate;

import java.util.ArrayList;
import java.util.List;

public class NgnMsrpSession extends NgnInviteSession {
	private static final List<NgnMsrpSession> sSessions = new ArrayList<NgnMsrpSession>();

	protected NgnMsrpSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		super(sipStack, mediaType);
	}

	public static boolean hasActiveSession(NgnPredicate<NgnMsrpSession> predicate) {
		synchronized (sSessions) {
			for (NgnMsrpSession session : sSessions) {
				if (session.isActive() && predicate.apply(session)) {
					return true;
				}
			}
		}
		return false;
	}
}
