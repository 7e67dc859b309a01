/*
 * Stand-in for the media stack's codec table (tinyWRAP SipStack, native, not served). Without the
 * native codecs, the codecs it offers are the engine's default set plus any the configuration has
 * enabled; setCodecs_2 sets the enabled mask, which the engine applies from the configuration
 * when it starts.
 */
package org.doubango.tinyWRAP;

import org.doubango.ngn.utils.NgnConfigurationEntry;

public class SipStack {
	private static int sCodecs = NgnConfigurationEntry.DEFAULT_MEDIA_CODECS;

	public static synchronized boolean isCodecSupported(tdav_codec_id_t codec) {
		final int offered = NgnConfigurationEntry.DEFAULT_MEDIA_CODECS | sCodecs;
		return (offered & codec.swigValue()) == codec.swigValue();
	}

	public static synchronized boolean setCodecs_2(int codecs) {
		sCodecs = codecs;
		return true;
	}
}
