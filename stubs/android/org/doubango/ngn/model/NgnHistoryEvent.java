/*
 * Stand-in for the SIP engine's history event (not served): one entry of the call history, kept
 * with simple-xml by the history service. beginTime is when the call was placed, startTime when it
 * was answered (equal to beginTime when it never was) and endTime when it ended; serverId is the
 * id the history server gave the record (0 until then) and loginName the identity that made it.
 */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public abstract class NgnHistoryEvent {
	public enum StatusType {
		Outgoing,
		Incoming,
		Missed,
		Failed,
		None,
	}

	@Element(name = "mediaType")
	protected NgnMediaType mMediaType;
	@Element(name = "remoteParty", required = false)
	protected String mRemoteParty;
	@Element(name = "loginName", required = false)
	protected String mLoginName;
	@Element(name = "status")
	protected StatusType mStatus;
	@Element(name = "seen")
	protected boolean mSeen;
	@Element(name = "beginTime")
	protected long mBeginTime;
	@Element(name = "startTime")
	protected long mStartTime;
	@Element(name = "endTime")
	protected long mEndTime;
	@Element(name = "serverId")
	protected long mServerId;

	protected NgnHistoryEvent(NgnMediaType mediaType, String remoteParty) {
		this(mediaType, remoteParty, null);
	}

	protected NgnHistoryEvent(NgnMediaType mediaType, String remoteParty, String loginName) {
		mMediaType = mediaType;
		mRemoteParty = remoteParty;
		mLoginName = loginName;
		mStatus = StatusType.Missed;
		mBeginTime = System.currentTimeMillis();
		mStartTime = mBeginTime;
		mEndTime = mBeginTime;
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public String getRemoteParty() {
		return mRemoteParty;
	}

	public String getLoginName() {
		return mLoginName;
	}

	public StatusType getStatus() {
		return mStatus;
	}

	public void setStatus(StatusType status) {
		mStatus = status;
	}

	public boolean isSeen() {
		return mSeen;
	}

	public void setSeen(boolean seen) {
		mSeen = seen;
	}

	public long getBeginTime() {
		return mBeginTime;
	}

	public void setBeginTime(long beginTime) {
		mBeginTime = beginTime;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}

	public long getServerId() {
		return mServerId;
	}

	public void setServerId(long serverId) {
		mServerId = serverId;
	}
}
