/*
 * Declares a sound service's operations: starting and stopping ring, ringback, new-event and
 * connection-change sounds, incoming-call vibration and DTMF tones.
 */
package org.doubango.ngn.services;

import android.content.res.AssetFileDescriptor;

public interface INgnSoundService extends INgnBaseService { 
	void startRingTone();
	void startRingBackTone();
	void stopRingBackTone();
	void stopRingTone();
	
	void stopNewEvent();
	void startNewEvent();
	void stopConnectionChanged(boolean recover);
	void startConnectionChanged(boolean recover);
	
	void startIncomeVibrate();
	void stopIncomeVibrate();
	
	/**
	 * The digit passed here picks the DTMF tone, while stopDTMF takes no digit.
	 */
	void startDTMF(int digit);
	void stopDTMF();
	
	/**
	 * Overload of startRingTone that plays the sound from the given asset.
	 */
	void startRingTone(AssetFileDescriptor afd);
}
