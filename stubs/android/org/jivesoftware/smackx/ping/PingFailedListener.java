/*
 * Stand-in for the XEP-0199 PingFailedListener (org.jivesoftware.smackx.ping) of later Smack
 * versions, used with the PingManager stand-in over Smack 3.2.1. Reads no setting.
 */
package org.jivesoftware.smackx.ping;

public interface PingFailedListener {

    /** A ping to the server got no reply in time. */
    void pingFailed();
}
