/*
 * Stand-in for the SIP engine's INVITE event (not served): broadcast with ACTION_INVITE_EVENT,
 * the args in EXTRA_EMBEDDED, each time a call session changes.
 */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a session id and an event kind. The parcel stores the id as a long and then the kind by
 * its enum name, and reads them back in that same order.
 */
public class NgnInviteEventArgs implements Parcelable {
	public static final String ACTION_INVITE_EVENT = "org.doubango.ngn.events.NgnInviteEventArgs.ACTION_INVITE_EVENT";
	public static final String EXTRA_EMBEDDED = "org.doubango.ngn.events.NgnInviteEventArgs.EXTRA_EMBEDDED";

	private final long mSessionId;
	private final NgnInviteEventTypes mEventType;

	public NgnInviteEventArgs(long sessionId, NgnInviteEventTypes eventType) {
		mSessionId = sessionId;
		mEventType = eventType;
	}

	private NgnInviteEventArgs(Parcel in) {
		mSessionId = in.readLong();
		mEventType = NgnInviteEventTypes.valueOf(in.readString());
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnInviteEventTypes getEventType() {
		return mEventType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mSessionId);
		dest.writeString(mEventType.name());
	}

	public static final Parcelable.Creator<NgnInviteEventArgs> CREATOR = new Parcelable.Creator<NgnInviteEventArgs>() {
		@Override
		public NgnInviteEventArgs createFromParcel(Parcel in) {
			return new NgnInviteEventArgs(in);
		}

		@Override
		public NgnInviteEventArgs[] newArray(int size) {
			return new NgnInviteEventArgs[size];
		}
	};
}
