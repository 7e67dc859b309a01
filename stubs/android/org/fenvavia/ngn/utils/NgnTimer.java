/*
 * Stand-in for the SIP engine's timer (not served): a java.util.Timer on a daemon thread, so a
 * pending screen timer never keeps the process alive.
 */
package org.fenvavia.ngn.utils;

import java.util.Timer;

public class NgnTimer extends Timer {
	public NgnTimer() {
		super(true);
	}
}
