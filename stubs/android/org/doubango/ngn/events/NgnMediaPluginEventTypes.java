/*
 * Stand-in for the SIP engine's media plugin event kinds (not served): what happened to a call's
 * audio/video producer or consumer, carried by NgnMediaPluginEventArgs.
 */
package org.doubango.ngn.events;

public enum NgnMediaPluginEventTypes {
	STARTED_OK,
	STOPPED_OK,
}
