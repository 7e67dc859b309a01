/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * the parts of a JID (node@domain/resource). Node and domain compare without case, the
 * resource with case.
 */
package stubserver.xmpp;

import java.util.Locale;

public final class Jid {

    private Jid() {
    }

    /** "node" of node@domain/res, or "" when there is none. */
    public static String node(String jid) {
        if (jid == null) {
            return "";
        }
        String bare = stripResource(jid);
        int at = bare.indexOf('@');
        return at < 0 ? "" : bare.substring(0, at).toLowerCase(Locale.ROOT);
    }

    /** "domain" of node@domain/res. */
    public static String domain(String jid) {
        if (jid == null) {
            return "";
        }
        String bare = stripResource(jid);
        int at = bare.indexOf('@');
        return (at < 0 ? bare : bare.substring(at + 1)).toLowerCase(Locale.ROOT);
    }

    /** "res" of node@domain/res, or null when there is none. */
    public static String resource(String jid) {
        if (jid == null) {
            return null;
        }
        int slash = jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    /** node@domain (lower case), or domain alone. */
    public static String bare(String jid) {
        String node = node(jid);
        String domain = domain(jid);
        return node.length() == 0 ? domain : node + "@" + domain;
    }

    /** The JID with node and domain in lower case and the resource kept. */
    public static String normalize(String jid) {
        if (jid == null) {
            return null;
        }
        String res = resource(jid);
        return res == null ? bare(jid) : bare(jid) + "/" + res;
    }

    public static boolean isFull(String jid) {
        return resource(jid) != null;
    }

    private static String stripResource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? jid : jid.substring(0, slash);
    }
}
