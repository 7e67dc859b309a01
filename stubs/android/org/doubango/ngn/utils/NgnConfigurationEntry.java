/*
 * Stand-in for the SIP engine's configuration keys (not served): the keys of the engine settings
 * the app reads and writes through INgnConfigurationService, and the defaults it falls back to.
 */
package org.doubango.ngn.utils;

import org.doubango.tinyWRAP.tdav_codec_id_t;

public class NgnConfigurationEntry {
	/** Public identity (IMPU) registered with the SIP server, e.g. "sip:1001@example.org". */
	public static final String IDENTITY_IMPU = "identity_impu";
	/** The user's own number, the user part of the IMPU. */
	public static final String IDENTITY_IMPNUM = "identity_impnum";
	/** Prefix dialled in front of outside numbers. */
	public static final String IDENTITY_FIRSTNUM = "identity_firstnum";

	public static final String GENERAL_AUTOSTART = "general_autostart";
	/** Front-facing camera for video calls. */
	public static final String GENERAL_USE_FFC = "general_use_ffc";
	public static final String GENERAL_SEND_DEVICE_INFO = "general_send_device_info";
	/** DNS domain of the ENUM lookups that turn tel: numbers into SIP URIs. */
	public static final String GENERAL_ENUM_DOMAIN = "general_enum_domain";

	/** Bitmask of enabled codecs, tdav_codec_id_t values OR-ed together. */
	public static final String MEDIA_CODECS = "media_codecs";
	/** Name of a tmedia_pref_video_size_t constant. */
	public static final String QOS_PREF_VIDEO_SIZE = "qos_pref_video_size";

	public static final int DEFAULT_MEDIA_CODECS =
			tdav_codec_id_t.tdav_codec_id_pcma.swigValue()
			| tdav_codec_id_t.tdav_codec_id_pcmu.swigValue()
			| tdav_codec_id_t.tdav_codec_id_g722.swigValue()
			| tdav_codec_id_t.tdav_codec_id_h264_bp.swigValue()
			| tdav_codec_id_t.tdav_codec_id_h264_mp.swigValue()
			| tdav_codec_id_t.tdav_codec_id_h263.swigValue();
	public static final String DEFAULT_QOS_PREF_VIDEO_SIZE = "tmedia_pref_video_size_cif";
}
