/*
 * Stand-in for the SIP engine's sound service (not served): ring, ring-back, event and DTMF tones
 * and the incoming-call vibration, played with the platform's MediaPlayer, ToneGenerator and
 * Vibrator instead of the engine's native audio.
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnSoundService;

/**
 * Each sound kind keeps its own lazily created ToneGenerator or MediaPlayer under the service
 * lock; each stop releases it and clears the field, so the next start builds a new one, and stop()
 * ends all of them and the vibration together. The ring tone loops on the ring stream until
 * stopRingTone, and starting a new one stops the old one first. Event tones last 500 ms, and DTMF
 * tones last 200 ms at half volume. The vibration repeats one second off, one second on, from the
 * start of its pattern.
 */
public class NgnSoundService extends NgnBaseService implements INgnSoundService {
	private static final String TAG = NgnSoundService.class.getCanonicalName();
	private static final long[] VIBRATE_PATTERN = { 0, 1000, 1000 };
	private static final int[] DTMF_TONES = {
			ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2,
			ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5,
			ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_P,
			ToneGenerator.TONE_DTMF_A, ToneGenerator.TONE_DTMF_B, ToneGenerator.TONE_DTMF_C,
			ToneGenerator.TONE_DTMF_D };

	private MediaPlayer mRingTonePlayer;
	private ToneGenerator mRingBackTone;
	private ToneGenerator mEventTone;
	private ToneGenerator mDtmfTone;

	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return true;
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		stopRingTone();
		stopRingBackTone();
		stopNewEvent();
		stopDTMF();
		stopIncomeVibrate();
		return true;
	}

	private Context getContext() {
		return NgnApplication.getContext();
	}

	private synchronized void playRingTone(MediaPlayer player) {
		stopRingTone();
		try {
			player.setAudioStreamType(AudioManager.STREAM_RING);
			player.setLooping(true);
			player.prepare();
			player.start();
			mRingTonePlayer = player;
		} catch (Exception e) {
			Log.e(TAG, "Failed to play the ring tone", e);
			player.release();
		}
	}

	@Override
	public void startRingTone() {
		final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		if (uri == null) {
			Log.e(TAG, "No default ring tone");
			return;
		}
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(getContext(), uri);
		} catch (Exception e) {
			Log.e(TAG, "Failed to open the ring tone " + uri, e);
			player.release();
			return;
		}
		playRingTone(player);
	}

	@Override
	public void startRingTone(AssetFileDescriptor afd) {
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (Exception e) {
			Log.e(TAG, "Failed to open the ring tone", e);
			player.release();
			return;
		}
		playRingTone(player);
	}

	@Override
	public synchronized void stopRingTone() {
		if (mRingTonePlayer != null) {
			try {
				mRingTonePlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Ring tone was not playing", e);
			}
			mRingTonePlayer.release();
			mRingTonePlayer = null;
		}
	}

	@Override
	public synchronized void startRingBackTone() {
		if (mRingBackTone == null) {
			mRingBackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
		}
		mRingBackTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
	}

	@Override
	public synchronized void stopRingBackTone() {
		if (mRingBackTone != null) {
			mRingBackTone.stopTone();
			mRingBackTone.release();
			mRingBackTone = null;
		}
	}

	private synchronized void playEventTone(int tone) {
		if (mEventTone == null) {
			mEventTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		}
		mEventTone.startTone(tone, 500);
	}

	@Override
	public void startNewEvent() {
		playEventTone(ToneGenerator.TONE_PROP_ACK);
	}

	@Override
	public synchronized void stopNewEvent() {
		if (mEventTone != null) {
			mEventTone.stopTone();
			mEventTone.release();
			mEventTone = null;
		}
	}

	@Override
	public void startConnectionChanged(boolean recover) {
		playEventTone(recover ? ToneGenerator.TONE_PROP_PROMPT : ToneGenerator.TONE_PROP_NACK);
	}

	@Override
	public void stopConnectionChanged(boolean recover) {
		stopNewEvent();
	}

	private Vibrator getVibrator() {
		return (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Override
	public void startIncomeVibrate() {
		final Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	@Override
	public void stopIncomeVibrate() {
		final Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * digit 0-9 for the keys, 10 for '*', 11 for '#', 12-15 for A-D.
	 */
	@Override
	public synchronized void startDTMF(int digit) {
		if (digit < 0 || digit >= DTMF_TONES.length) {
			return;
		}
		if (mDtmfTone == null) {
			mDtmfTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
		}
		mDtmfTone.startTone(DTMF_TONES[digit], 200);
	}

	@Override
	public synchronized void stopDTMF() {
		if (mDtmfTone != null) {
			mDtmfTone.stopTone();
			mDtmfTone.release();
			mDtmfTone = null;
		}
	}
}
