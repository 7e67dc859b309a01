/*
 * Stand-in for the media stack's preferred video sizes (tinyWRAP, native, not served). Loading it
 * loads no native library.
 */
package org.doubango.tinyWRAP;

public enum tmedia_pref_video_size_t {
	tmedia_pref_video_size_cif,
	tmedia_pref_video_size_vga,
	tmedia_pref_video_size_4cif,
	tmedia_pref_video_size_720p,
	tmedia_pref_video_size_1080p,
}
