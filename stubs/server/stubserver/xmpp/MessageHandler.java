/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * the extension point for messages addressed to the server's domain itself (e.g. an
 * acknowledgement that carries an extension element).
 */
package stubserver.xmpp;

/** Gets a message sent to the domain that holds a child with the registered name and namespace. */
public interface MessageHandler {

    /**
     * @param session the sender
     * @param message the message as received, with "from" set to the sender's full JID
     */
    void handleMessage(ClientSession session, XmlElement message);
}
