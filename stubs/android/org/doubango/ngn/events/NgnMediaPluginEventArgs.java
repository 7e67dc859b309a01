/*
 * Stand-in for the SIP engine's media plugin event (not served): broadcast with
 * ACTION_MEDIA_PLUGIN_EVENT, the args in EXTRA_EMBEDDED, when a call's media starts or stops.
 */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a session id and a media event kind. The parcel stores the id as a long and then the kind
 * by its enum name, and reads them back in that same order.
 */
public class NgnMediaPluginEventArgs implements Parcelable {
	public static final String ACTION_MEDIA_PLUGIN_EVENT = "org.doubango.ngn.events.NgnMediaPluginEventArgs.ACTION_MEDIA_PLUGIN_EVENT";
	public static final String EXTRA_EMBEDDED = "org.doubango.ngn.events.NgnMediaPluginEventArgs.EXTRA_EMBEDDED";

	private final long mSessionId;
	private final NgnMediaPluginEventTypes mEventType;

	public NgnMediaPluginEventArgs(long sessionId, NgnMediaPluginEventTypes eventType) {
		mSessionId = sessionId;
		mEventType = eventType;
	}

	private NgnMediaPluginEventArgs(Parcel in) {
		mSessionId = in.readLong();
		mEventType = NgnMediaPluginEventTypes.valueOf(in.readString());
	}

	public long getSessionId() {
		return mSessionId;
	}

	public NgnMediaPluginEventTypes getEventType() {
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

	public static final Parcelable.Creator<NgnMediaPluginEventArgs> CREATOR = new Parcelable.Creator<NgnMediaPluginEventArgs>() {
		@Override
		public NgnMediaPluginEventArgs createFromParcel(Parcel in) {
			return new NgnMediaPluginEventArgs(in);
		}

		@Override
		public NgnMediaPluginEventArgs[] newArray(int size) {
			return new NgnMediaPluginEventArgs[size];
		}
	};
}
