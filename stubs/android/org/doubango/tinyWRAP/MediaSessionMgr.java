/*
 * Stand-in for the media stack's session defaults (tinyWRAP MediaSessionMgr, native, not served):
 * keeps the preferred video size that new video sessions would use.
 */
package org.doubango.tinyWRAP;

public class MediaSessionMgr {
	private static tmedia_pref_video_size_t sPrefVideoSize = tmedia_pref_video_size_t.tmedia_pref_video_size_cif;

	public static synchronized boolean defaultsSetPrefVideoSize(tmedia_pref_video_size_t value) {
		if (value == null) {
			return false;
		}
		sPrefVideoSize = value;
		return true;
	}

	public static synchronized tmedia_pref_video_size_t defaultsGetPrefVideoSize() {
		return sPrefVideoSize;
	}
}
