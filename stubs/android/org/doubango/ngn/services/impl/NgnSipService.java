/*
 * Stand-in for the SIP engine's SIP service (native stack, not served). Registration needs no
 * network: it succeeds for the public identity (IMPU) set in the configuration, as a SIP URI
 * with a user and a domain, and fails when none is set. A call to the registered identity comes
 * in through takeIncomingCall.
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.util.Log;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.doubango.ngn.utils.NgnUriUtils;

public class NgnSipService extends NgnBaseService implements INgnSipService {
	private static final String TAG = NgnSipService.class.getCanonicalName();

	private NgnSipStack mSipStack;
	private volatile boolean mRegistered;

	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return true;
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		return stopStack();
	}

	@Override
	public synchronized boolean register(Context context) {
		final String impu = NgnEngine.getInstance().getConfigurationService()
				.getString(NgnConfigurationEntry.IDENTITY_IMPU, null);
		if (impu == null || !impu.startsWith("sip") || NgnUriUtils.getDisplayName(impu).length() == 0
				|| NgnUriUtils.getDomain(impu) == null) {
			Log.e(TAG, "Invalid public identity '" + impu + "'");
			mRegistered = false;
			return false;
		}
		if (mSipStack == null || !impu.equals(mSipStack.getIdentity())) {
			mSipStack = new NgnSipStack(impu);
		}
		mRegistered = true;
		Log.d(TAG, "registered as " + impu);
		return true;
	}

	@Override
	public synchronized boolean unRegister() {
		mRegistered = false;
		return true;
	}

	@Override
	public boolean isRegistered() {
		return mRegistered;
	}

	@Override
	public synchronized boolean stopStack() {
		mRegistered = false;
		mSipStack = null;
		return true;
	}

	@Override
	public synchronized NgnSipStack getSipStack() {
		return mSipStack;
	}

	/**
	 * An INVITE from a remote party arriving at this stack; there is no network behind the
	 * stand-in, so whoever plays the caller hands it in. Only a registered identity can be
	 * reached: returns the new ringing session, or null.
	 */
	public synchronized NgnAVSession takeIncomingCall(String remoteUri, NgnMediaType mediaType) {
		if (!mRegistered) {
			Log.e(TAG, "Not registered: call from " + remoteUri + " not taken");
			return null;
		}
		return NgnAVSession.createIncomingSession(mSipStack, mediaType, remoteUri);
	}
}
