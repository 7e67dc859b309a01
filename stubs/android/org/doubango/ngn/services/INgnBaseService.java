/*
 * Stand-in for the SIP engine's service contract (not served): every engine service can be
 * started and stopped by the engine.
 */
package org.doubango.ngn.services;

public interface INgnBaseService {
	boolean start();
	boolean stop();
}
