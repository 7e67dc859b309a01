/*
 * Stand-in for the media stack's codec ids (tinyWRAP, native, not served): one bit per codec, so
 * a set of codecs is the OR of their values.
 */
package org.doubango.tinyWRAP;

public enum tdav_codec_id_t {
	tdav_codec_id_pcma(1 << 0),
	tdav_codec_id_pcmu(1 << 1),
	tdav_codec_id_g722(1 << 2),
	tdav_codec_id_h263(1 << 3),
	tdav_codec_id_h263p(1 << 4),
	tdav_codec_id_h263pp(1 << 5),
	tdav_codec_id_h264_bp(1 << 6),
	tdav_codec_id_h264_mp(1 << 7),
	tdav_codec_id_mp4ves_es(1 << 8),
	tdav_codec_id_theora(1 << 9),
	tdav_codec_id_vp8(1 << 10);

	private final int mValue;

	tdav_codec_id_t(int value) {
		mValue = value;
	}

	public final int swigValue() {
		return mValue;
	}
}
