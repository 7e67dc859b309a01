package com.fenvero.acrophone.testing;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/**
 * The other party of a chat (see Peer): sends chat messages as the app does and collects the
 * messages it receives (parsed by the app's providers once the app has registered them).
 */
public final class ChatPeer {

    private final XMPPConnection connection;
    private final List<Message> received = new ArrayList<Message>();

    private ChatPeer(XMPPConnection connection) {
        this.connection = connection;
    }

    public static ChatPeer login(StubServers servers, String user, String password) throws XMPPException {
        XMPPConnection connection = Peer.login(servers, user, password, "peer");
        final ChatPeer peer = new ChatPeer(connection);
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                synchronized (peer.received) {
                    peer.received.add((Message) packet);
                }
            }
        }, new PacketTypeFilter(Message.class));
        return peer;
    }

    /** A chat message stamped with its sending time, as the app sends it (not sent yet). */
    public static Message chat(String to, String body) {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        message.setProperty("immessage.time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return message;
    }

    public Message send(String to, String body) {
        return send(chat(to, body));
    }

    public Message send(Message message) {
        connection.sendPacket(message);
        return message;
    }

    /** Waits (running the app's looper) for a received message whose body or XML contains the text. */
    public Message awaitMessage(final String contains) {
        final Message[] found = new Message[1];
        AppDriver.waitUntil("a message with " + contains, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (received) {
                    for (Message message : received) {
                        if ((message.getBody() != null && message.getBody().contains(contains))
                                || message.toXML().contains(contains)) {
                            found[0] = message;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    public void close() {
        Peer.disconnect(connection);
    }
}
