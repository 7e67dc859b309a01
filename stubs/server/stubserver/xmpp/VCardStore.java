/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): vCards
 * (XEP-0054, vcard-temp). A user's set replaces the user's own vCard as sent; a get answers the
 * vCard of the account addressed (the user's own without "to"), an empty one before any was set.
 */
package stubserver.xmpp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VCardStore implements IqHandler {

    public static final String NS = "vcard-temp";

    private final Map<String, XmlElement> cards = new ConcurrentHashMap<String, XmlElement>();

    @Override
    public XmlElement handleIq(ClientSession session, XmlElement iq) {
        XmlElement result = XmppStubServer.result(iq);
        if ("set".equals(iq.getAttribute("type"))) {
            cards.put(session.getBareJid(), iq.getFirstChild().copy());
            return result;
        }
        String to = iq.getAttribute("to");
        String owner = to == null || Jid.node(to).length() == 0 ? session.getBareJid() : Jid.bare(to);
        XmlElement card = cards.get(owner);
        result.addChild(card != null ? card.copy() : new XmlElement("vCard", NS));
        return result;
    }

    /** The vCard stored for the bare JID, or null when none was set. */
    public XmlElement get(String bareJid) {
        return cards.get(bareJid);
    }
}
