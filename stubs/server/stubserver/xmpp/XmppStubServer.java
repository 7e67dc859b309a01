/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1).
 * A small XMPP server on plain TCP (no TLS, no compression): SASL PLAIN against its own user
 * store, resource binding with "conflict" for a second login on the same resource, presence
 * (broadcast, directed, probes, unavailable on disconnect), roster and subscriptions,
 * messages (bare/full JID, all resources, offline storage), XEP-0199 ping, XEP-0030 disco,
 * XEP-0045 rooms on conference.<domain> (see MucService), XEP-0054 vCards (see VCardStore)
 * and plain routing of everything
 * clients address to each other (file transfer IQs included). The app's own IQs are added
 * through registerIqHandler.
 * All routing runs under the lock of this object.
 */
package stubserver.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmppStubServer {

    public static final String DEFAULT_DOMAIN = "acro.local";

    static final String STANZAS_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String ROSTER_NS = "jabber:iq:roster";
    static final String PING_NS = "urn:xmpp:ping";
    static final String DISCO_INFO_NS = "http://jabber.org/protocol/disco#info";
    static final String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
    static final String VERSION_NS = "jabber:iq:version";

    private static final int LOG_SIZE = 200;

    private final String domain;
    private final int requestedPort;
    private final MucService muc;
    private final VCardStore vcards = new VCardStore();

    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;

    private final Map<String, String> users = new HashMap<String, String>();
    /** Bound sessions by full JID. */
    private final Map<String, ClientSession> bound = new LinkedHashMap<String, ClientSession>();
    private final List<ClientSession> connections = new CopyOnWriteArrayList<ClientSession>();
    private final Map<String, LinkedHashMap<String, RosterItem>> rosters = new HashMap<String, LinkedHashMap<String, RosterItem>>();
    /** Subscription requests not answered yet: contact user to (requester bare JID to presence). */
    private final Map<String, LinkedHashMap<String, XmlElement>> pendingSubscriptions = new HashMap<String, LinkedHashMap<String, XmlElement>>();
    private final Map<String, List<XmlElement>> offline = new HashMap<String, List<XmlElement>>();
    private final Map<String, IqHandler> iqHandlers = new HashMap<String, IqHandler>();
    private final Map<String, MessageHandler> messageHandlers = new HashMap<String, MessageHandler>();
    private final List<MessageInterceptor> interceptors = new CopyOnWriteArrayList<MessageInterceptor>();
    private final List<SubscribeDecorator> subscribeDecorators = new CopyOnWriteArrayList<SubscribeDecorator>();
    private final Map<String, Deque<String>> received = new HashMap<String, Deque<String>>();
    private int pushCounter;

    /** A server for DEFAULT_DOMAIN on any free port. */
    public XmppStubServer() {
        this(DEFAULT_DOMAIN, 0);
    }

    public XmppStubServer(String domain) {
        this(domain, 0);
    }

    /** @param port the port to listen on, 0 for any free port */
    public XmppStubServer(String domain, int port) {
        this.domain = domain.toLowerCase(Locale.ROOT);
        this.requestedPort = port;
        this.muc = new MucService(this);
        registerIqHandler("vCard", VCardStore.NS, vcards);
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts listening on 127.0.0.1. */
    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), requestedPort));
        running = true;
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "xmpp-stub-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Stops listening and closes every connection (stream error system-shutdown). */
    public void stop() {
        ServerSocket socket;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            socket = serverSocket;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // ignore
        }
        for (ClientSession session : connections) {
            session.closeWithStreamError("system-shutdown");
        }
        for (ClientSession session : connections) {
            session.join(2000);
            session.forceClose();
        }
        try {
            acceptThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        connections.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /** The port listened on (after start). */
    public int getPort() {
        return serverSocket == null ? requestedPort : serverSocket.getLocalPort();
    }

    public String getDomain() {
        return domain;
    }

    /** The room service, "conference." + domain. */
    public String getMucDomain() {
        return muc.getServiceDomain();
    }

    /** The users' vCards (vcard-temp). */
    public VCardStore getVCards() {
        return vcards;
    }

    public MucService getMucService() {
        return muc;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                ClientSession session = new ClientSession(this, socket);
                connections.add(session);
                session.start();
            } catch (SocketException e) {
                break;
            } catch (IOException e) {
                if (!running) {
                    break;
                }
            }
        }
    }

    // ---------------------------------------------------------------- users and test API

    /** Adds (or changes the password of) a user; the name is the node of the JID. */
    public synchronized void addUser(String username, String password) {
        users.put(username.toLowerCase(Locale.ROOT), password);
    }

    public synchronized boolean hasUser(String username) {
        return users.containsKey(Jid.node(username.contains("@") ? username : username + "@" + domain));
    }

    synchronized boolean checkPassword(String username, String password) {
        String expected = users.get(username);
        return expected != null && expected.equals(password);
    }

    /** Registers a handler for IQ get/set with this first child (see IqHandler). */
    public synchronized void registerIqHandler(String element, String namespace, IqHandler handler) {
        iqHandlers.put(element + " " + namespace, handler);
    }

    /** Registers a handler for messages to the domain that hold this child element. */
    public synchronized void registerMessageHandler(String element, String namespace, MessageHandler handler) {
        messageHandlers.put(element + " " + namespace, handler);
    }

    public void addMessageInterceptor(MessageInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /** Adds to each subscription request (presence type subscribe) the server delivers. */
    public interface SubscribeDecorator {
        /** @param presence the request from fromUser to toUser (user names), to add children to */
        void decorate(String fromUser, String toUser, XmlElement presence);
    }

    public void addSubscribeDecorator(SubscribeDecorator decorator) {
        subscribeDecorators.add(decorator);
    }

    /**
     * Sends a stanza from the server to a JID: a full JID reaches that connection, a bare JID
     * the user's available connections (a message with none is stored for the next login), a
     * room JID goes to the room's occupants. "from" defaults to the domain.
     * @return true when it reached (or was stored for) someone
     */
    public boolean sendTo(String jid, String xmlStanza) {
        return sendTo(jid, XmlElement.parse(xmlStanza));
    }

    public synchronized boolean sendTo(String jid, XmlElement stanza) {
        XmlElement s = stanza.copy();
        s.setAttribute("to", jid);
        if (s.getAttribute("from") == null) {
            s.setAttribute("from", domain);
        }
        String to = Jid.normalize(jid);
        if (muc.isMucAddress(to)) {
            return muc.deliverFromServer(s);
        }
        if ("message".equals(s.getName())) {
            return deliverMessage(s);
        }
        if (Jid.isFull(to)) {
            ClientSession target = bound.get(to);
            if (target == null) {
                return false;
            }
            target.send(s);
            return true;
        }
        List<ClientSession> targets = "iq".equals(s.getName()) ? sessionsOf(Jid.node(to)) : availableSessions(Jid.node(to));
        for (ClientSession target : targets) {
            target.send(s);
        }
        return !targets.isEmpty();
    }

    /** Same as sendTo, for a user's bare JID (or user name): server pushes in tests. */
    public boolean sendToUser(String bareJid, String stanzaXml) {
        String jid = bareJid.contains("@") ? bareJid : bareJid + "@" + domain;
        return sendTo(Jid.bare(jid), stanzaXml);
    }

    /** The user's bound connections (user name or JID). */
    public synchronized List<ClientSession> getSessions(String user) {
        return new ArrayList<ClientSession>(sessionsOf(userOf(user)));
    }

    /** A bare JID (or user name): the user has a bound connection; a full JID: that one is bound. */
    public synchronized boolean isOnline(String jid) {
        if (Jid.isFull(jid)) {
            return bound.containsKey(Jid.normalize(jid));
        }
        return !sessionsOf(userOf(jid)).isEmpty();
    }

    /** Like isOnline, but the connection must also have sent its initial presence. */
    public synchronized boolean isAvailable(String jid) {
        if (Jid.isFull(jid)) {
            ClientSession s = bound.get(Jid.normalize(jid));
            return s != null && s.available;
        }
        return !availableSessions(userOf(jid)).isEmpty();
    }

    /** Waits until the user (name or JID) has a bound connection. */
    public synchronized boolean awaitOnline(String user, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!isOnline(user)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** Waits until the user (name or JID) has sent its initial presence. */
    public synchronized boolean awaitAvailable(String user, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!isAvailable(user)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    /** The last stanzas (at most 200) the server received from this user, oldest first. */
    public synchronized List<String> getReceivedStanzas(String user) {
        Deque<String> log = received.get(userOf(user));
        return log == null ? new ArrayList<String>() : new ArrayList<String>(log);
    }

    public synchronized void clearReceivedStanzas() {
        received.clear();
    }

    /** Waits until a stanza received from the user contains this text; returns it, or null. */
    public synchronized String awaitReceived(String user, String contains, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            Deque<String> log = received.get(userOf(user));
            if (log != null) {
                for (String xml : log) {
                    if (xml.contains(contains)) {
                        return xml;
                    }
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Copies of the user's roster items. */
    public synchronized List<RosterItem> getRoster(String user) {
        List<RosterItem> list = new ArrayList<RosterItem>();
        for (RosterItem item : roster(userOf(user)).values()) {
            RosterItem c = new RosterItem(item.getJid());
            c.setName(item.getName());
            c.setSubscription(item.getSubscription());
            c.setAsk(item.getAsk());
            c.getGroups().addAll(item.getGroups());
            list.add(c);
        }
        return list;
    }

    /**
     * Adds or changes an item of a user's roster (name and groups; a new item has subscription
     * none) and pushes it to the user's connections, as a roster set from the client would.
     */
    public synchronized void setRosterItem(String user, String contactJid, String name, Collection<String> groups) {
        String u = userOf(user);
        String contact = Jid.bare(contactJid);
        RosterItem item = roster(u).get(contact);
        if (item == null) {
            item = new RosterItem(contact);
            roster(u).put(contact, item);
        }
        item.setName(name);
        item.getGroups().clear();
        if (groups != null) {
            item.getGroups().addAll(groups);
        }
        pushRoster(u, item);
    }

    /**
     * Sets the subscription between two local users directly (e.g. a friendship made by the
     * app's own IQs): "both" on both sides when mutual, else user "to" contact. Pushes both
     * rosters and exchanges the available presences.
     */
    public synchronized void subscribe(String user, String contact, boolean mutual) {
        String u = userOf(user);
        String c = userOf(contact);
        RosterItem itemU = ensureItem(u, bareOf(c));
        RosterItem itemC = ensureItem(c, bareOf(u));
        itemU.setAsk(null);
        itemU.setTo(true);
        itemC.setFrom(true);
        if (mutual) {
            itemC.setAsk(null);
            itemC.setTo(true);
            itemU.setFrom(true);
        }
        pushRoster(u, itemU);
        pushRoster(c, itemC);
        sendAvailablePresences(c, u);
        if (mutual) {
            sendAvailablePresences(u, c);
        }
    }

    /** Removes an item from a user's roster as a client's roster remove would. */
    public synchronized void removeRosterItem(String user, String contactJid) {
        removeItem(userOf(user), Jid.bare(contactJid));
    }

    // ---------------------------------------------------------------- session bookkeeping

    /** Called by a session that has just bound its resource (under the lock). */
    synchronized void bind(ClientSession session) {
        String full = Jid.normalize(session.getFullJid());
        ClientSession old = bound.get(full);
        if (old != null && old != session) {
            // Same account, same resource: the older session is replaced.
            old.closeWithStreamError("conflict");
            goOffline(old);
        }
        bound.put(full, session);
        notifyAll();
    }

    /** Called when a connection's reader ends. */
    synchronized void sessionEnded(ClientSession session) {
        connections.remove(session);
        goOffline(session);
        notifyAll();
    }

    private void goOffline(ClientSession session) {
        if (session.getFullJid() == null) {
            return;
        }
        String full = Jid.normalize(session.getFullJid());
        if (bound.get(full) == session) {
            bound.remove(full);
        }
        if (session.available) {
            XmlElement unavailable = new XmlElement("presence");
            unavailable.setAttribute("type", "unavailable");
            broadcastUnavailable(session, unavailable);
        } else {
            sendDirectedUnavailable(session, new XmlElement("presence"));
        }
        muc.sessionGone(session);
    }

    // ---------------------------------------------------------------- routing

    /** Handles a stanza from a bound session. */
    synchronized void handleStanza(ClientSession session, XmlElement stanza) {
        log(session.getUsername(), stanza);
        stanza.setAttribute("from", session.getFullJid());
        String name = stanza.getName();
        if ("message".equals(name)) {
            handleMessage(session, stanza);
        } else if ("presence".equals(name)) {
            handlePresence(session, stanza);
        } else if ("iq".equals(name)) {
            handleIq(session, stanza);
        } else {
            session.closeWithStreamError("unsupported-stanza-type");
        }
        notifyAll();
    }

    private void log(String user, XmlElement stanza) {
        Deque<String> log = received.get(user);
        if (log == null) {
            log = new ArrayDeque<String>();
            received.put(user, log);
        }
        log.addLast(stanza.toXml());
        while (log.size() > LOG_SIZE) {
            log.removeFirst();
        }
    }

    private boolean isServerAddress(String to, ClientSession session) {
        if (to == null || to.length() == 0) {
            return true;
        }
        String bare = Jid.bare(to);
        return bare.equals(domain) || (session != null && bare.equals(session.getBareJid()) && !Jid.isFull(to));
    }

    // ---------------------------------------------------------------- messages

    private void handleMessage(ClientSession session, XmlElement message) {
        for (MessageInterceptor interceptor : interceptors) {
            message = interceptor.intercept(session, message);
            if (message == null) {
                return;
            }
        }
        String to = message.getAttribute("to");
        if (to == null || to.length() == 0 || Jid.bare(to).equals(domain)) {
            for (XmlElement child : message.getChildren()) {
                MessageHandler handler = messageHandlers.get(child.getName() + " " + child.getNamespace());
                if (handler != null) {
                    handler.handleMessage(session, message);
                    return;
                }
            }
            return;
        }
        String toDomain = Jid.domain(to);
        if (muc.getServiceDomain().equals(toDomain)) {
            muc.handleMessage(session, message);
        } else if (domain.equals(toDomain)) {
            message.setAttribute("to", Jid.normalize(to));
            deliverMessage(message);
        } else if (!"error".equals(message.getAttribute("type"))) {
            session.send(error(message, "cancel", "remote-server-not-found"));
        }
    }

    /**
     * Delivers a message (from and to set) to a local user: a bound full JID gets it; else the
     * available resources all get it; with none, chat and normal messages are stored.
     */
    boolean deliverMessage(XmlElement message) {
        String to = message.getAttribute("to");
        String user = Jid.node(to);
        String type = message.getAttribute("type");
        if (type == null) {
            type = "normal";
        }
        if (!users.containsKey(user)) {
            bounce(message, "cancel", "service-unavailable");
            return false;
        }
        if (Jid.isFull(to)) {
            ClientSession target = bound.get(Jid.normalize(to));
            if (target != null) {
                target.send(message);
                return true;
            }
        }
        if ("groupchat".equals(type)) {
            bounce(message, "cancel", "service-unavailable");
            return false;
        }
        List<ClientSession> targets = availableSessions(user);
        if (targets.isEmpty()) {
            if ("headline".equals(type) || "error".equals(type)) {
                return false;
            }
            List<XmlElement> stored = offline.get(user);
            if (stored == null) {
                stored = new ArrayList<XmlElement>();
                offline.put(user, stored);
            }
            stored.add(message.copy());
            return true;
        }
        for (ClientSession target : targets) {
            target.send(message);
        }
        return true;
    }

    /** Sends an error for this stanza back to its sender (when the sender is a local connection). */
    void bounce(XmlElement stanza, String type, String condition) {
        if ("error".equals(stanza.getAttribute("type"))) {
            return;
        }
        String from = stanza.getAttribute("from");
        if (from == null || !Jid.isFull(from)) {
            return;
        }
        ClientSession sender = bound.get(Jid.normalize(from));
        if (sender != null) {
            sender.send(error(stanza, type, condition));
        }
    }

    // ---------------------------------------------------------------- presence

    private void handlePresence(ClientSession session, XmlElement presence) {
        String type = presence.getAttribute("type");
        String to = presence.getAttribute("to");
        if (to == null || to.length() == 0 || Jid.bare(to).equals(domain)) {
            if (type == null || "available".equals(type)) {
                broadcastAvailable(session, presence);
            } else if ("unavailable".equals(type)) {
                broadcastUnavailable(session, presence);
            }
            return;
        }
        to = Jid.normalize(to);
        presence.setAttribute("to", to);
        String toDomain = Jid.domain(to);
        if (muc.getServiceDomain().equals(toDomain)) {
            muc.handlePresence(session, presence);
            return;
        }
        if (!domain.equals(toDomain)) {
            return;
        }
        String contactUser = Jid.node(to);
        if (!users.containsKey(contactUser)) {
            return;
        }
        String u = session.getUsername();
        if ("subscribe".equals(type)) {
            outboundSubscribe(u, contactUser);
        } else if ("subscribed".equals(type)) {
            outboundSubscribed(u, contactUser);
        } else if ("unsubscribe".equals(type)) {
            outboundUnsubscribe(u, contactUser);
        } else if ("unsubscribed".equals(type)) {
            outboundUnsubscribed(u, contactUser);
        } else if ("probe".equals(type)) {
            RosterItem item = roster(contactUser).get(session.getBareJid());
            if (contactUser.equals(u) || (item != null && item.hasFrom())) {
                for (ClientSession s : availableSessions(contactUser)) {
                    session.send(presenceOf(s, session.getFullJid()));
                }
            }
        } else if ("error".equals(type)) {
            ClientSession target = Jid.isFull(to) ? bound.get(to) : null;
            if (target != null) {
                target.send(presence);
            }
        } else if (type == null || "available".equals(type) || "unavailable".equals(type)) {
            // Directed presence; to the user's own bare JID it reaches all of the user's
            // available resources (the sender included), unchanged.
            boolean own = contactUser.equals(u);
            if (!own) {
                if ("unavailable".equals(type)) {
                    session.directedPresence.remove(to);
                } else {
                    session.directedPresence.add(to);
                }
            }
            if (Jid.isFull(to)) {
                ClientSession target = bound.get(to);
                if (target != null) {
                    target.send(presence);
                }
            } else {
                for (ClientSession target : availableSessions(contactUser)) {
                    target.send(presence);
                }
            }
        }
    }

    private void broadcastAvailable(ClientSession session, XmlElement presence) {
        XmlElement p = presence.copy();
        p.setAttribute("to", null);
        p.setAttribute("type", null);
        p.setAttribute("from", session.getFullJid());
        boolean initial = !session.available;
        session.available = true;
        session.presence = p;
        String u = session.getUsername();
        for (ClientSession target : presenceSubscribers(u)) {
            target.send(addressed(p, target.getFullJid()));
        }
        if (initial) {
            // Probes: the presence of the contacts the user is subscribed to, and of the
            // user's other resources.
            for (RosterItem item : roster(u).values()) {
                if (item.hasTo() && domain.equals(Jid.domain(item.getJid()))) {
                    for (ClientSession s : availableSessions(Jid.node(item.getJid()))) {
                        session.send(presenceOf(s, session.getFullJid()));
                    }
                }
            }
            for (ClientSession s : availableSessions(u)) {
                if (s != session) {
                    session.send(presenceOf(s, session.getFullJid()));
                }
            }
            LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(u);
            if (pending != null) {
                for (XmlElement request : pending.values()) {
                    session.send(request);
                }
            }
            List<XmlElement> stored = offline.remove(u);
            if (stored != null) {
                for (XmlElement message : stored) {
                    session.send(message);
                }
            }
        }
    }

    private void broadcastUnavailable(ClientSession session, XmlElement presence) {
        XmlElement p = presence.copy();
        p.setAttribute("to", null);
        p.setAttribute("type", "unavailable");
        p.setAttribute("from", session.getFullJid());
        boolean wasAvailable = session.available;
        session.available = false;
        session.presence = null;
        if (wasAvailable) {
            for (ClientSession target : presenceSubscribers(session.getUsername())) {
                if (target != session) {
                    target.send(addressed(p, target.getFullJid()));
                }
            }
        }
        sendDirectedUnavailable(session, p);
        muc.sessionGone(session);
    }

    private void sendDirectedUnavailable(ClientSession session, XmlElement template) {
        XmlElement p = template.copy();
        p.setAttribute("type", "unavailable");
        p.setAttribute("from", session.getFullJid());
        for (String to : new ArrayList<String>(session.directedPresence)) {
            if (Jid.isFull(to)) {
                ClientSession target = bound.get(to);
                if (target != null) {
                    target.send(addressed(p, to));
                }
            } else if (domain.equals(Jid.domain(to))) {
                for (ClientSession target : availableSessions(Jid.node(to))) {
                    target.send(addressed(p, to));
                }
            }
        }
        session.directedPresence.clear();
    }

    /** The available sessions that get this user's broadcast presence (its own included). */
    private List<ClientSession> presenceSubscribers(String user) {
        List<ClientSession> list = new ArrayList<ClientSession>();
        for (RosterItem item : roster(user).values()) {
            if (item.hasFrom() && domain.equals(Jid.domain(item.getJid()))) {
                String contact = Jid.node(item.getJid());
                if (!contact.equals(user)) {
                    list.addAll(availableSessions(contact));
                }
            }
        }
        list.addAll(availableSessions(user));
        return list;
    }

    private static XmlElement addressed(XmlElement stanza, String to) {
        XmlElement c = stanza.copy();
        c.setAttribute("to", to);
        return c;
    }

    private XmlElement presenceOf(ClientSession from, String to) {
        XmlElement p = from.presence != null ? from.presence.copy() : new XmlElement("presence");
        p.setAttribute("from", from.getFullJid());
        p.setAttribute("to", to);
        return p;
    }

    /** Sends the available presence of each resource of 'from' to each resource of 'to'. */
    private void sendAvailablePresences(String fromUser, String toUser) {
        for (ClientSession s : availableSessions(fromUser)) {
            for (ClientSession t : availableSessions(toUser)) {
                t.send(presenceOf(s, t.getFullJid()));
            }
        }
    }

    private void sendUnavailablePresences(String fromUser, String toUser) {
        for (ClientSession s : availableSessions(fromUser)) {
            for (ClientSession t : availableSessions(toUser)) {
                XmlElement p = new XmlElement("presence");
                p.setAttribute("type", "unavailable");
                p.setAttribute("from", s.getFullJid());
                p.setAttribute("to", t.getFullJid());
                t.send(p);
            }
        }
    }

    // ---------------------------------------------------------------- subscriptions

    private XmlElement subscriptionPresence(String type, String fromUser, String toUser) {
        XmlElement p = new XmlElement("presence");
        p.setAttribute("type", type);
        p.setAttribute("from", bareOf(fromUser));
        p.setAttribute("to", bareOf(toUser));
        if ("subscribe".equals(type)) {
            for (SubscribeDecorator decorator : subscribeDecorators) {
                decorator.decorate(fromUser, toUser, p);
            }
        }
        return p;
    }

    private void sendToAvailable(String user, XmlElement stanza) {
        for (ClientSession s : availableSessions(user)) {
            s.send(stanza);
        }
    }

    /** u asks to see c's presence. */
    private void outboundSubscribe(String u, String c) {
        RosterItem itemU = ensureItem(u, bareOf(c));
        if (itemU.hasTo()) {
            // Already subscribed: the contact's server answers for it.
            sendToAvailable(u, subscriptionPresence("subscribed", c, u));
            return;
        }
        itemU.setAsk("subscribe");
        pushRoster(u, itemU);
        RosterItem itemC = roster(c).get(bareOf(u));
        if (itemC != null && itemC.hasFrom()) {
            approve(c, u);
            return;
        }
        XmlElement request = subscriptionPresence("subscribe", u, c);
        LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(c);
        if (pending == null) {
            pending = new LinkedHashMap<String, XmlElement>();
            pendingSubscriptions.put(c, pending);
        }
        pending.put(bareOf(u), request);
        sendToAvailable(c, request);
    }

    /** u approves c's request to see u's presence. */
    private void outboundSubscribed(String u, String c) {
        LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(u);
        boolean requested = pending != null && pending.containsKey(bareOf(c));
        RosterItem itemC = roster(c).get(bareOf(u));
        if (!requested && (itemC == null || !"subscribe".equals(itemC.getAsk()))) {
            return;
        }
        approve(u, c);
    }

    /** u lets c see u's presence (c asked for it). */
    private void approve(String u, String c) {
        LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(u);
        if (pending != null) {
            pending.remove(bareOf(c));
        }
        RosterItem itemU = ensureItem(u, bareOf(c));
        if (!itemU.hasFrom()) {
            itemU.setFrom(true);
            pushRoster(u, itemU);
        }
        RosterItem itemC = ensureItem(c, bareOf(u));
        itemC.setAsk(null);
        itemC.setTo(true);
        pushRoster(c, itemC);
        sendToAvailable(c, subscriptionPresence("subscribed", u, c));
        sendAvailablePresences(u, c);
    }

    /** u refuses or cancels c's subscription to u's presence. */
    private void outboundUnsubscribed(String u, String c) {
        LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(u);
        boolean hadRequest = pending != null && pending.remove(bareOf(c)) != null;
        boolean changed = false;
        RosterItem itemU = roster(u).get(bareOf(c));
        if (itemU != null && itemU.hasFrom()) {
            itemU.setFrom(false);
            pushRoster(u, itemU);
            changed = true;
        }
        RosterItem itemC = roster(c).get(bareOf(u));
        boolean wasSubscribed = false;
        if (itemC != null) {
            wasSubscribed = itemC.hasTo();
            if (wasSubscribed || itemC.getAsk() != null) {
                hadRequest |= itemC.getAsk() != null;
                itemC.setAsk(null);
                itemC.setTo(false);
                pushRoster(c, itemC);
                changed = true;
            }
        }
        if (hadRequest || changed) {
            sendToAvailable(c, subscriptionPresence("unsubscribed", u, c));
            if (wasSubscribed) {
                sendUnavailablePresences(u, c);
            }
        }
    }

    /** u stops seeing c's presence. */
    private void outboundUnsubscribe(String u, String c) {
        RosterItem itemU = roster(u).get(bareOf(c));
        if (itemU != null && (itemU.hasTo() || itemU.getAsk() != null)) {
            itemU.setAsk(null);
            itemU.setTo(false);
            pushRoster(u, itemU);
        }
        LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(c);
        if (pending != null) {
            pending.remove(bareOf(u));
        }
        RosterItem itemC = roster(c).get(bareOf(u));
        if (itemC != null && itemC.hasFrom()) {
            itemC.setFrom(false);
            pushRoster(c, itemC);
        }
        sendToAvailable(c, subscriptionPresence("unsubscribe", u, c));
        sendUnavailablePresences(c, u);
    }

    // ---------------------------------------------------------------- roster

    private LinkedHashMap<String, RosterItem> roster(String user) {
        LinkedHashMap<String, RosterItem> roster = rosters.get(user);
        if (roster == null) {
            roster = new LinkedHashMap<String, RosterItem>();
            rosters.put(user, roster);
        }
        return roster;
    }

    private RosterItem ensureItem(String user, String contactBare) {
        RosterItem item = roster(user).get(contactBare);
        if (item == null) {
            item = new RosterItem(contactBare);
            roster(user).put(contactBare, item);
        }
        return item;
    }

    private void pushRoster(String user, RosterItem item) {
        pushRosterElement(user, item.toXml());
    }

    private void pushRosterElement(String user, XmlElement item) {
        for (ClientSession s : sessionsOf(user)) {
            XmlElement iq = new XmlElement("iq");
            iq.setAttribute("type", "set");
            iq.setAttribute("id", "push" + (++pushCounter));
            iq.setAttribute("to", s.getFullJid());
            iq.addChild("query", ROSTER_NS).addChild(item.copy());
            s.send(iq);
        }
    }

    private void removeItem(String u, String contactBare) {
        RosterItem item = roster(u).get(contactBare);
        if (item == null) {
            return;
        }
        if (domain.equals(Jid.domain(contactBare)) && users.containsKey(Jid.node(contactBare))) {
            String c = Jid.node(contactBare);
            if (item.hasTo() || item.getAsk() != null) {
                outboundUnsubscribe(u, c);
            }
            LinkedHashMap<String, XmlElement> pending = pendingSubscriptions.get(u);
            if (item.hasFrom() || (pending != null && pending.containsKey(contactBare))) {
                outboundUnsubscribed(u, c);
            }
        }
        roster(u).remove(contactBare);
        XmlElement removed = new XmlElement("item");
        removed.setAttribute("jid", contactBare);
        removed.setAttribute("subscription", "remove");
        pushRosterElement(u, removed);
    }

    private XmlElement handleRoster(ClientSession session, XmlElement iq, XmlElement query) {
        String u = session.getUsername();
        if ("get".equals(iq.getAttribute("type"))) {
            XmlElement result = result(iq);
            XmlElement q = result.addChild("query", ROSTER_NS);
            for (RosterItem item : roster(u).values()) {
                q.addChild(item.toXml());
            }
            return result;
        }
        List<XmlElement> items = query.getChildren("item", null);
        if (items.size() != 1 || items.get(0).getAttribute("jid") == null) {
            return error(iq, "modify", "bad-request");
        }
        XmlElement itemEl = items.get(0);
        String contact = Jid.bare(itemEl.getAttribute("jid"));
        if ("remove".equals(itemEl.getAttribute("subscription"))) {
            if (!roster(u).containsKey(contact)) {
                return error(iq, "cancel", "item-not-found");
            }
            session.send(result(iq));
            removeItem(u, contact);
            return null;
        }
        RosterItem item = ensureItem(u, contact);
        item.setName(itemEl.getAttribute("name"));
        item.getGroups().clear();
        for (XmlElement group : itemEl.getChildren("group", null)) {
            item.getGroups().add(group.getText());
        }
        session.send(result(iq));
        pushRoster(u, item);
        return null;
    }

    // ---------------------------------------------------------------- IQs

    private void handleIq(ClientSession session, XmlElement iq) {
        String type = iq.getAttribute("type");
        String to = iq.getAttribute("to");
        if (to != null) {
            to = Jid.normalize(to);
            iq.setAttribute("to", to);
        }
        XmlElement child = iq.getFirstChild();
        boolean request = "get".equals(type) || "set".equals(type);
        // 1. A connected full JID: plain routing, whatever the IQ.
        if (to != null && Jid.isFull(to) && domain.equals(Jid.domain(to)) && Jid.node(to).length() > 0) {
            ClientSession target = bound.get(to);
            if (target != null) {
                target.send(iq);
                return;
            }
        }
        // 2. A room occupant.
        if (to != null && Jid.isFull(to) && muc.getServiceDomain().equals(Jid.domain(to)) && Jid.node(to).length() > 0) {
            muc.handleIq(session, iq);
            return;
        }
        if (!request) {
            return; // a result or error for the server or an absent entity
        }
        if (child == null) {
            session.send(error(iq, "modify", "bad-request"));
            return;
        }
        // 3. The app's own IQs.
        IqHandler handler = iqHandlers.get(child.getName() + " " + child.getNamespace());
        if (handler != null) {
            XmlElement reply = handler.handleIq(session, iq);
            if (reply != null) {
                completeReply(session, iq, reply);
            }
            return;
        }
        // 4. The server's own services.
        if (isServerAddress(to, session)) {
            XmlElement reply = serverIq(session, iq, child);
            if (reply != null) {
                session.send(reply);
            }
            return;
        }
        String toDomain = Jid.domain(to);
        if (muc.getServiceDomain().equals(toDomain)) {
            muc.handleIq(session, iq);
        } else if (domain.equals(toDomain)) {
            session.send(accountIq(iq, child));
        } else {
            session.send(error(iq, "cancel", "remote-server-not-found"));
        }
    }

    private void completeReply(ClientSession session, XmlElement iq, XmlElement reply) {
        if (reply.getAttribute("type") == null) {
            reply.setAttribute("type", "result");
        }
        if (reply.getAttribute("id") == null) {
            reply.setAttribute("id", iq.getAttribute("id"));
        }
        if (reply.getAttribute("to") == null) {
            reply.setAttribute("to", session.getFullJid());
        }
        if (reply.getAttribute("from") == null && iq.getAttribute("to") != null) {
            reply.setAttribute("from", iq.getAttribute("to"));
        }
        if (Jid.normalize(reply.getAttribute("to")).equals(Jid.normalize(session.getFullJid()))) {
            session.send(reply);
        } else {
            sendTo(reply.getAttribute("to"), reply);
        }
    }

    private XmlElement serverIq(ClientSession session, XmlElement iq, XmlElement child) {
        String ns = child.getNamespace();
        String type = iq.getAttribute("type");
        if ("query".equals(child.getName()) && ROSTER_NS.equals(ns)) {
            return handleRoster(session, iq, child);
        }
        if ("ping".equals(child.getName()) && PING_NS.equals(ns) && "get".equals(type)) {
            return result(iq);
        }
        if ("session".equals(child.getName()) && ClientSession.SESSION_NS.equals(ns)) {
            return result(iq);
        }
        if ("query".equals(child.getName()) && DISCO_INFO_NS.equals(ns) && "get".equals(type)) {
            if (Jid.node(iq.getAttribute("to")).length() > 0) {
                return accountIq(iq, child);
            }
            XmlElement result = result(iq);
            XmlElement q = result.addChild("query", DISCO_INFO_NS);
            q.setAttribute("node", child.getAttribute("node"));
            q.addChild("identity").setAttribute("category", "server").setAttribute("type", "im")
                    .setAttribute("name", "XMPP stand-in");
            for (String feature : new String[] {DISCO_INFO_NS, DISCO_ITEMS_NS, PING_NS, ROSTER_NS, VERSION_NS,
                    "urn:ietf:params:xml:ns:xmpp-session"}) {
                q.addChild("feature").setAttribute("var", feature);
            }
            return result;
        }
        if ("query".equals(child.getName()) && DISCO_ITEMS_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = result(iq);
            XmlElement q = result.addChild("query", DISCO_ITEMS_NS);
            q.setAttribute("node", child.getAttribute("node"));
            if (child.getAttribute("node") == null && Jid.node(iq.getAttribute("to")).length() == 0) {
                q.addChild("item").setAttribute("jid", muc.getServiceDomain()).setAttribute("name", "Public Chatrooms");
            }
            return result;
        }
        if ("query".equals(child.getName()) && VERSION_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = result(iq);
            XmlElement q = result.addChild("query", VERSION_NS);
            q.addTextChild("name", "XMPP stand-in");
            q.addTextChild("version", "1.0");
            q.addTextChild("os", System.getProperty("os.name", "Java"));
            return result;
        }
        return error(iq, "cancel", "service-unavailable");
    }

    /** An IQ to another local account's bare JID (or an absent resource): answered by the server. */
    private XmlElement accountIq(XmlElement iq, XmlElement child) {
        String to = iq.getAttribute("to");
        boolean exists = users.containsKey(Jid.node(to));
        if (exists && !Jid.isFull(to) && "query".equals(child.getName()) && "get".equals(iq.getAttribute("type"))) {
            if (DISCO_INFO_NS.equals(child.getNamespace())) {
                XmlElement result = result(iq);
                XmlElement q = result.addChild("query", DISCO_INFO_NS);
                q.addChild("identity").setAttribute("category", "account").setAttribute("type", "registered");
                q.addChild("feature").setAttribute("var", DISCO_INFO_NS);
                return result;
            }
            if (DISCO_ITEMS_NS.equals(child.getNamespace())) {
                XmlElement result = result(iq);
                result.addChild("query", DISCO_ITEMS_NS);
                return result;
            }
        }
        if (exists && !Jid.isFull(to) && "ping".equals(child.getName()) && PING_NS.equals(child.getNamespace())) {
            return result(iq);
        }
        return error(iq, "cancel", "service-unavailable");
    }

    // ---------------------------------------------------------------- helpers

    /** An empty result for this IQ (from its "to", to its "from"). */
    public static XmlElement result(XmlElement iq) {
        XmlElement r = new XmlElement("iq");
        r.setAttribute("type", "result");
        r.setAttribute("id", iq.getAttribute("id"));
        r.setAttribute("from", iq.getAttribute("to"));
        r.setAttribute("to", iq.getAttribute("from"));
        return r;
    }

    /**
     * An error reply for this stanza: the stanza's children, addressed back, with
     * {@code <error type=..><condition xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>}.
     */
    public static XmlElement error(XmlElement stanza, String type, String condition) {
        XmlElement e = stanza.copy();
        e.setAttribute("type", "error");
        e.setAttribute("from", stanza.getAttribute("to"));
        e.setAttribute("to", stanza.getAttribute("from"));
        e.removeChildren("error", null);
        XmlElement err = e.addChild("error", XmlElement.CLIENT_NS);
        err.setAttribute("code", legacyCode(condition));
        err.setAttribute("type", type);
        err.addChild(condition, STANZAS_NS);
        return e;
    }

    private static String legacyCode(String condition) {
        Map<String, String> codes = new HashMap<String, String>();
        codes.put("bad-request", "400");
        codes.put("conflict", "409");
        codes.put("feature-not-implemented", "501");
        codes.put("forbidden", "403");
        codes.put("item-not-found", "404");
        codes.put("jid-malformed", "400");
        codes.put("not-acceptable", "406");
        codes.put("not-allowed", "405");
        codes.put("not-authorized", "401");
        codes.put("registration-required", "407");
        codes.put("remote-server-not-found", "404");
        codes.put("service-unavailable", "503");
        String code = codes.get(condition);
        return code == null ? "500" : code;
    }

    String bareOf(String user) {
        return user + "@" + domain;
    }

    /** The user name from a user name or JID. */
    String userOf(String userOrJid) {
        return userOrJid.contains("@") ? Jid.node(userOrJid) : userOrJid.toLowerCase(Locale.ROOT);
    }

    List<ClientSession> sessionsOf(String user) {
        List<ClientSession> list = new ArrayList<ClientSession>();
        for (ClientSession s : bound.values()) {
            if (user.equals(s.getUsername())) {
                list.add(s);
            }
        }
        return list;
    }

    List<ClientSession> availableSessions(String user) {
        List<ClientSession> list = new ArrayList<ClientSession>();
        for (ClientSession s : bound.values()) {
            if (s.available && user.equals(s.getUsername())) {
                list.add(s);
            }
        }
        return list;
    }

    /** The bound session with this full JID, or null. */
    synchronized ClientSession sessionFor(String fullJid) {
        return bound.get(Jid.normalize(fullJid));
    }
}
