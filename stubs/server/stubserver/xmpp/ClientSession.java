/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * one client connection. Reads the client's XML stream with kxml2 and answers the stream
 * setup itself (stream header, features, SASL PLAIN, stream restart, resource binding,
 * session); the stanzas after that go to the server's routing. Writes go through a queue
 * drained by a writer thread, so a slow client never blocks the others.
 */
package stubserver.xmpp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ClientSession {

    static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
    static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
    static final String STREAMS_NS = "urn:ietf:params:xml:ns:xmpp-streams";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CLOSE = new String("close");
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private final XmppStubServer server;
    private final Socket socket;
    private final String streamId;
    private final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<String>();
    private final Thread reader;
    private final Thread writer;
    private volatile boolean closing;

    // Stream state, only touched by the reader thread (and the server lock for the rest).
    private boolean authenticated;
    private String username;
    private String resource;
    private String fullJid;
    private volatile boolean bound;
    private volatile boolean ended;

    // Presence state, guarded by the server lock.
    boolean available;
    XmlElement presence;
    final Set<String> directedPresence = new HashSet<String>();

    ClientSession(XmppStubServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
        int n = COUNTER.incrementAndGet();
        this.streamId = "stub" + n + "x" + Long.toHexString(System.nanoTime());
        this.reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "xmpp-stub-reader-" + n);
        this.writer = new Thread(new Runnable() {
            @Override
            public void run() {
                writeLoop();
            }
        }, "xmpp-stub-writer-" + n);
        reader.setDaemon(true);
        writer.setDaemon(true);
    }

    void start() {
        writer.start();
        reader.start();
    }

    public XmppStubServer getServer() {
        return server;
    }

    /** The user name (node part, lower case), or null before authentication. */
    public String getUsername() {
        return username;
    }

    public String getResource() {
        return resource;
    }

    /** user@domain/resource, or null before resource binding. */
    public String getFullJid() {
        return fullJid;
    }

    /** user@domain, or null before authentication. */
    public String getBareJid() {
        return username == null ? null : username + "@" + server.getDomain();
    }

    public boolean isBound() {
        return bound && !ended;
    }

    /** True after the client's initial presence and until it goes unavailable. */
    public boolean isAvailable() {
        synchronized (server) {
            return available;
        }
    }

    /** A copy of the last available presence broadcast by this session, or null. */
    public XmlElement getPresence() {
        synchronized (server) {
            return presence == null ? null : presence.copy();
        }
    }

    /** Queues a stanza for this client. */
    public void send(XmlElement stanza) {
        send(stanza.toXml());
    }

    /** Queues raw XML for this client. */
    public void send(String xml) {
        if (!closing) {
            out.add(xml);
        }
    }

    /** Ends the stream (and the connection) from the server's side. */
    public void close() {
        closeWith(null);
    }

    /** Sends a stream error with this condition, ends the stream and closes the connection. */
    public void closeWithStreamError(String condition) {
        closeWith(condition);
    }

    /** Breaks the connection the way a lost network does: the socket closes, the stream never ends. */
    public void drop() {
        forceClose();
    }

    private synchronized void closeWith(String condition) {
        if (closing) {
            return;
        }
        if (condition != null) {
            out.add("<stream:error><" + condition + " xmlns='" + STREAMS_NS + "'/></stream:error>");
        }
        out.add("</stream:stream>");
        closing = true;
        out.add(CLOSE);
    }

    /** Waits for the connection threads to finish (after close). */
    void join(long ms) {
        try {
            writer.join(ms);
            reader.join(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void forceClose() {
        closing = true;
        out.add(CLOSE);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void writeLoop() {
        try {
            Writer w = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), UTF8));
            while (true) {
                String xml = out.take();
                if (xml == CLOSE) {
                    break;
                }
                w.write(xml);
                if (out.isEmpty()) {
                    w.flush();
                }
            }
            w.flush();
        } catch (IOException e) {
            // the client went away
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private void readLoop() {
        try {
            Reader in = new InputStreamReader(socket.getInputStream(), UTF8);
            boolean restart = true;
            while (restart && !closing) {
                restart = false;
                KXmlParser parser = new KXmlParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(in);
                int event = parser.next();
                while (event != XmlPullParser.START_TAG) {
                    if (event == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    event = parser.next();
                }
                if (!"stream".equals(parser.getName()) || !XmlElement.STREAM_NS.equals(parser.getNamespace())) {
                    sendHeader();
                    closeWithStreamError("invalid-namespace");
                    return;
                }
                sendHeader();
                sendFeatures();
                while (!closing) {
                    event = parser.next();
                    if (event == XmlPullParser.START_TAG) {
                        XmlElement element = XmlElement.read(parser);
                        if (handleTopLevel(element)) {
                            restart = true;
                            break;
                        }
                    } else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                        // </stream:stream> from the client
                        close();
                        return;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            closeWithStreamError("not-well-formed");
        } catch (IOException e) {
            // connection lost
        } catch (RuntimeException e) {
            e.printStackTrace();
            closeWithStreamError("internal-server-error");
        } finally {
            ended = true;
            server.sessionEnded(this);
            if (!closing) {
                forceClose();
            }
        }
    }

    private void sendHeader() {
        send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
                + " xmlns:stream='http://etherx.jabber.org/streams' id='" + streamId + "' from='"
                + XmlElement.escape(server.getDomain(), true) + "' version='1.0' xml:lang='en'>");
    }

    private void sendFeatures() {
        if (!authenticated) {
            send("<stream:features><mechanisms xmlns='" + SASL_NS + "'><mechanism>PLAIN</mechanism>"
                    + "</mechanisms></stream:features>");
        } else {
            send("<stream:features><bind xmlns='" + BIND_NS + "'/><session xmlns='" + SESSION_NS
                    + "'/></stream:features>");
        }
    }

    /** Handles one top-level element; returns true when the stream restarts (after SASL). */
    private boolean handleTopLevel(XmlElement element) {
        if (!authenticated) {
            if (SASL_NS.equals(element.getNamespace())) {
                return handleSasl(element);
            }
            closeWithStreamError("not-authorized");
            return false;
        }
        if (!bound) {
            if ("iq".equals(element.getName())) {
                XmlElement bind = element.getChild("bind", BIND_NS);
                if (bind != null && "set".equals(element.getAttribute("type"))) {
                    handleBind(element, bind);
                    return false;
                }
            }
            closeWithStreamError("not-authorized");
            return false;
        }
        if ("iq".equals(element.getName()) && element.getChild("session", SESSION_NS) != null) {
            XmlElement result = new XmlElement("iq");
            result.setAttribute("type", "result");
            result.setAttribute("id", element.getAttribute("id"));
            result.setAttribute("to", fullJid);
            send(result);
            return false;
        }
        server.handleStanza(this, element);
        return false;
    }

    private boolean handleSasl(XmlElement element) {
        String name = element.getName();
        if ("auth".equals(name)) {
            if (!"PLAIN".equals(element.getAttribute("mechanism"))) {
                send("<failure xmlns='" + SASL_NS + "'><invalid-mechanism/></failure>");
                return false;
            }
            String text = element.getText().trim();
            if (text.length() == 0 || "=".equals(text)) {
                send("<challenge xmlns='" + SASL_NS + "'/>");
                return false;
            }
            return checkPlain(text);
        } else if ("response".equals(name)) {
            return checkPlain(element.getText().trim());
        } else if ("abort".equals(name)) {
            send("<failure xmlns='" + SASL_NS + "'><aborted/></failure>");
            return false;
        }
        send("<failure xmlns='" + SASL_NS + "'><malformed-request/></failure>");
        return false;
    }

    private boolean checkPlain(String base64) {
        String[] parts;
        try {
            parts = new String(Base64.getDecoder().decode(base64), UTF8).split("\u0000", -1);
        } catch (IllegalArgumentException e) {
            send("<failure xmlns='" + SASL_NS + "'><incorrect-encoding/></failure>");
            return false;
        }
        if (parts.length != 3) {
            send("<failure xmlns='" + SASL_NS + "'><malformed-request/></failure>");
            return false;
        }
        String authzid = parts[0];
        String authcid = parts[1];
        String user;
        if (authcid.contains("@")) {
            user = server.getDomain().equals(Jid.domain(authcid)) ? Jid.node(authcid) : null;
        } else {
            user = authcid.toLowerCase(Locale.ROOT);
        }
        boolean authzOk = authzid.length() == 0 || authzid.equalsIgnoreCase(authcid)
                || (user != null && (authzid.equalsIgnoreCase(user)
                || authzid.equalsIgnoreCase(user + "@" + server.getDomain())));
        if (user == null || !authzOk || !server.checkPassword(user, parts[2])) {
            send("<failure xmlns='" + SASL_NS + "'><not-authorized/></failure>");
            return false;
        }
        username = user;
        authenticated = true;
        send("<success xmlns='" + SASL_NS + "'/>");
        return true;
    }

    private void handleBind(XmlElement iq, XmlElement bind) {
        String requested = bind.getChildText("resource");
        if (requested == null || requested.trim().length() == 0) {
            requested = "stub" + Long.toHexString(System.nanoTime());
        }
        resource = requested.trim();
        fullJid = username + "@" + server.getDomain() + "/" + resource;
        XmlElement result = new XmlElement("iq");
        result.setAttribute("type", "result");
        result.setAttribute("id", iq.getAttribute("id"));
        result.setAttribute("to", fullJid);
        result.addChild("bind", BIND_NS).addTextChild("jid", fullJid);
        synchronized (server) {
            // Under the server lock, so that the bind result goes out before anything routed here.
            bound = true;
            server.bind(this);
            send(result);
        }
    }

    @Override
    public String toString() {
        return "ClientSession[" + (fullJid != null ? fullJid : streamId) + "]";
    }
}
