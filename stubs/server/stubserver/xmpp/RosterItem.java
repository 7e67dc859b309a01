/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * one item of a user's roster (jabber:iq:roster).
 */
package stubserver.xmpp;

import java.util.ArrayList;
import java.util.List;

public final class RosterItem {

    private final String jid;
    private String name;
    /** none, to, from or both. */
    private String subscription = "none";
    /** "subscribe" while the user's subscription request waits for an answer, else null. */
    private String ask;
    private final List<String> groups = new ArrayList<String>();

    public RosterItem(String jid) {
        this.jid = jid;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public List<String> getGroups() {
        return groups;
    }

    /** True when the user receives the contact's presence (subscription to or both). */
    public boolean hasTo() {
        return "to".equals(subscription) || "both".equals(subscription);
    }

    /** True when the contact receives the user's presence (subscription from or both). */
    public boolean hasFrom() {
        return "from".equals(subscription) || "both".equals(subscription);
    }

    void setTo(boolean on) {
        subscription = combine(on, hasFrom());
    }

    void setFrom(boolean on) {
        subscription = combine(hasTo(), on);
    }

    private static String combine(boolean to, boolean from) {
        return to ? (from ? "both" : "to") : (from ? "from" : "none");
    }

    public XmlElement toXml() {
        XmlElement item = new XmlElement("item");
        item.setAttribute("jid", jid);
        item.setAttribute("name", name);
        item.setAttribute("subscription", subscription);
        item.setAttribute("ask", ask);
        for (String group : groups) {
            item.addTextChild("group", group);
        }
        return item;
    }
}
