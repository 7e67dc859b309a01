/*
 * Stand-in for the SIP engine's SIP service contract (not served): registration of the
 * configured identity and the stack that call sessions run on.
 */
package org.doubango.ngn.services;

import android.content.Context;

import org.doubango.ngn.sip.NgnSipStack;

public interface INgnSipService extends INgnBaseService {
	boolean register(Context context);
	boolean unRegister();
	boolean isRegistered();
	boolean stopStack();
	NgnSipStack getSipStack();
}
