package com.fenvero.acrophone.testing;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

import stubserver.StubServers;
import stubserver.xmpp.ClientSession;

/**
 * Another user's client: a plain Smack connection to the XMPP stand-in.
 */
public final class Peer {

    private Peer() {
    }

    /** Connects, logs the user in on this resource and sends its initial presence. */
    public static XMPPConnection login(StubServers servers, String user, String password, String resource)
            throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(),
                servers.xmpp.getDomain());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(user, password, resource);
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    /** The full JID of the user's (the app's) connection on the server, or null when none. */
    public static String appJid(StubServers servers, String user) {
        for (ClientSession session : servers.xmpp.getSessions(user)) {
            return session.getFullJid();
        }
        return null;
    }
}
