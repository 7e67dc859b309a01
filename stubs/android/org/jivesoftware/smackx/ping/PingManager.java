/*
 * Stand-in for the XEP-0199 PingManager (org.jivesoftware.smackx.ping) of later Smack versions,
 * written for a Smack 3.2.1 Connection. It
 * - answers the server's pings, <iq type='get'><ping xmlns='urn:xmpp:ping'/></iq>, with an empty
 *   result and announces urn:xmpp:ping through service discovery;
 * - pings the server when nothing has arrived on the connection for the ping interval, and when
 *   such a ping gets no reply within SmackConfiguration.getPacketReplyTimeout(), tells every
 *   registered PingFailedListener.
 * Setting: system property "smack.ping.interval", seconds (default 1800; 0 or less: no pings).
 */
package org.jivesoftware.smackx.ping;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.xmlpull.v1.XmlPullParser;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class PingManager {

    private static final String ELEMENT = "ping";
    private static final String NAMESPACE = "urn:xmpp:ping";
    private static final int DEFAULT_PING_INTERVAL_SECONDS = 30 * 60;

    private static final Map<Connection, PingManager> INSTANCES = new WeakHashMap<Connection, PingManager>();

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Smack Ping");
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        // Without a provider Smack 3.2.1 answers an unknown iq get with feature-not-implemented.
        ProviderManager.getInstance().addIQProvider(ELEMENT, NAMESPACE, new IQProvider() {
            @Override
            public IQ parseIQ(XmlPullParser parser) throws Exception {
                while (!(parser.getEventType() == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName()))) {
                    parser.next();
                }
                return new Ping();
            }
        });
    }

    private final WeakReference<Connection> connectionRef;
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<PingFailedListener>();
    private volatile long lastStanzaReceived = System.currentTimeMillis();
    private ScheduledFuture<?> pingTask;

    public static synchronized PingManager getInstanceFor(Connection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    private PingManager(final Connection connection) {
        connectionRef = new WeakReference<Connection>(connection);
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        if (sdm != null) {
            sdm.addFeature(NAMESPACE);
        }
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                Ping ping = (Ping) packet;
                if (ping.getType() == IQ.Type.GET) {
                    connection.sendPacket(IQ.createResultIQ(ping));
                }
            }
        }, new PacketTypeFilter(Ping.class));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                lastStanzaReceived = System.currentTimeMillis();
            }
        }, new PacketFilter() {
            @Override
            public boolean accept(Packet packet) {
                return true;
            }
        });
        // The interval is read once here, from the system property, to fix the schedule, unlike
        // Smack's PingManager, which takes it through setPingInterval and setDefaultPingInterval
        // and can change it on a live connection. Later changes to the property only alter the
        // quiet-time test in checkConnection, not how often that check runs.
        int interval = pingInterval();
        if (interval > 0) {
            pingTask = SCHEDULER.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    checkConnection();
                }
            }, interval, interval, TimeUnit.SECONDS);
        }
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.add(listener);
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.remove(listener);
    }

    private static int pingInterval() {
        try {
            return Integer.parseInt(System.getProperty("smack.ping.interval",
                    String.valueOf(DEFAULT_PING_INTERVAL_SECONDS)).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_PING_INTERVAL_SECONDS;
        }
    }

    /** Runs on the scheduler: pings the server if the connection has been quiet for an interval. */
    private void checkConnection() {
        Connection connection = connectionRef.get();
        if (connection == null) {
            pingTask.cancel(false);
            return;
        }
        if (!connection.isConnected() || !connection.isAuthenticated()) {
            return;
        }
        if (System.currentTimeMillis() - lastStanzaReceived < pingInterval() * 1000L) {
            return;
        }
        Ping ping = new Ping();
        ping.setType(IQ.Type.GET);
        ping.setTo(connection.getServiceName());
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        Packet reply;
        try {
            connection.sendPacket(ping);
            reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } catch (RuntimeException e) {
            reply = null;
        } finally {
            collector.cancel();
        }
        // Any reply, an error included, shows the server is there.
        if (reply == null) {
            for (PingFailedListener listener : pingFailedListeners) {
                listener.pingFailed();
            }
        }
    }

    /** The ping iq, in both directions. */
    private static class Ping extends IQ {
        @Override
        public String getChildElementXML() {
            return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
        }
    }
}
