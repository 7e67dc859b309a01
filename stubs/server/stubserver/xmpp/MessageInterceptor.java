/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * the extension point that sees every message a client sends before it is routed.
 */
package stubserver.xmpp;

/** Sees each message a client sends (its "from" already set), before the server routes it. */
public interface MessageInterceptor {

    /**
     * @return the message to route (the same element, changed or not, or another one), or null
     *         to drop it
     */
    XmlElement intercept(ClientSession session, XmlElement message);
}
