/*
 * Stand-in for the SIP engine's media types (not served): the kinds of session and history
 * event, with their mapping to the bitmask the media stack takes.
 */
package org.doubango.ngn.media;

public enum NgnMediaType {
	Audio,
	Video,
	AudioVideo,
	SMS,
	Chat,
	FileTransfer;

	/** Bits of the media stack's media mask. */
	private static final int NATIVE_AUDIO = 0x01;
	private static final int NATIVE_VIDEO = 0x02;
	private static final int NATIVE_MSRP = 0x04;

	public static boolean isVideoType(NgnMediaType type) {
		return type == Video || type == AudioVideo;
	}

	public static boolean isFileTransfer(NgnMediaType type) {
		return type == FileTransfer;
	}

	public static boolean isChat(NgnMediaType type) {
		return type == Chat;
	}

	/**
	 * The media stack's mask for a type: audio and video bits, or the MSRP bit for chat and file
	 * transfer. SMS travels in SIP MESSAGE requests and has no media bits.
	 */
	public static int ConvertToNative(NgnMediaType type) {
		switch (type) {
			case Audio:
				return NATIVE_AUDIO;
			case Video:
				return NATIVE_VIDEO;
			case AudioVideo:
				return NATIVE_AUDIO | NATIVE_VIDEO;
			case Chat:
			case FileTransfer:
				return NATIVE_MSRP;
			default:
				return 0;
		}
	}

	/**
	 * The audio/video type a media stack mask stands for, or null when it has neither audio nor
	 * video.
	 */
	public static NgnMediaType ConvertFromNative(int mask) {
		final boolean audio = (mask & NATIVE_AUDIO) != 0;
		final boolean video = (mask & NATIVE_VIDEO) != 0;
		if (audio && video) {
			return AudioVideo;
		}
		if (video) {
			return Video;
		}
		if (audio) {
			return Audio;
		}
		return null;
	}
}
