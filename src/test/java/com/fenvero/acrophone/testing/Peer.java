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

    /**
     * Disconnects, waiting at most five seconds. Smack 3.2.1's packet writer can miss the shutdown
     * notice (it waits on its queue without checking the flag again), so the stream's end is never
     * sent and disconnect waits for ever on a reader that the server never releases. The stuck
     * disconnect ends when StubServers.stop() closes the session.
     */
    public static void disconnect(final XMPPConnection connection) {
        Thread closing = new Thread("peer-disconnect") {
            @Override
            public void run() {
                connection.disconnect();
            }
        };
        closing.setDaemon(true);
        closing.start();
        try {
            closing.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The full JID of the user's (the app's) connection on the server, or null when none. */
    public static String appJid(StubServers servers, String user) {
        for (ClientSession session : servers.xmpp.getSessions(user)) {
            return session.getFullJid();
        }
        return null;
    }
}
