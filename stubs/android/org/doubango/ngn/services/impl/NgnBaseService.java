/*
 * Stand-in for the SIP engine's base of all services (not served): the common parent the engine's
 * and the app's services extend.
 */
package org.doubango.ngn.services.impl;

import org.doubango.ngn.services.INgnBaseService;

public abstract class NgnBaseService implements INgnBaseService {
}
