/*
 * Stand-in for the SIP engine's INVITE session (not served): the state, remote party and media of
 * one dialog, as the native SIP stack would report them.
 */
package org.doubango.ngn.sip;

import org.doubango.ngn.media.NgnMediaType;

import java.util.concurrent.atomic.AtomicLong;

public abstract class NgnInviteSession {
	public enum InviteState {
		NONE,
		INCOMING,
		INPROGRESS,
		REMOTE_RINGING,
		EARLY_MEDIA,
		INCALL,
		TERMINATING,
		TERMINATED,
	}

	private static final AtomicLong sNextId = new AtomicLong(1);

	protected final long mId;
	protected final NgnSipStack mSipStack;
	protected NgnMediaType mMediaType;
	protected InviteState mState = InviteState.NONE;
	protected String mRemotePartyUri;

	protected NgnInviteSession(NgnSipStack sipStack, NgnMediaType mediaType) {
		mId = sNextId.getAndIncrement();
		mSipStack = sipStack;
		mMediaType = mediaType;
	}

	public long getId() {
		return mId;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public InviteState getState() {
		return mState;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	public void setRemotePartyUri(String uri) {
		mRemotePartyUri = uri;
	}

	/**
	 * A session counts as active from the first INVITE until it starts terminating.
	 */
	public boolean isActive() {
		return mState != InviteState.NONE && mState != InviteState.TERMINATING
				&& mState != InviteState.TERMINATED;
	}
}
