/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * the extension point for IQs the stand-in does not know (the app's own IQs).
 */
package stubserver.xmpp;

/**
 * Handles an IQ get/set whose first child has the registered element name and namespace and
 * that is not addressed to a connected full JID or a room occupant (so: addressed to the domain,
 * to no one, to a user's bare JID, to an absent resource, to the room service or to another
 * domain; the handler reads "to" when that matters).
 * Runs on the sender's connection thread while the server lock is held; it may call the server's
 * API (sendTo, getSessions, ...).
 */
public interface IqHandler {

    /**
     * @param session the sender (its user, full JID and server)
     * @param iq the IQ as received, with "from" set to the sender's full JID
     * @return the reply (an iq element; id, type "result", to and from are filled in when
     *         missing), or null when the handler has sent what it wanted itself
     */
    XmlElement handleIq(ClientSession session, XmlElement iq);
}
