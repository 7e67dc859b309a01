/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * the XEP-0045 room service on conference.<domain>. Rooms are created by presence to a new
 * room (locked until the owner submits the configuration form or asks for an instant room),
 * joined by presence to room/nick, and kept in memory while the server runs (temporary rooms
 * go when their last occupant leaves). Handles groupchat, subject, private messages, mediated
 * invitations and declines, kick, affiliation lists and changes (muc#admin / muc#owner),
 * destroy, and disco#info / disco#items for the service and its rooms.
 * Every method runs under the server lock.
 */
package stubserver.xmpp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class MucService {

    final XmppStubServer server;
    private final String serviceDomain;
    private final LinkedHashMap<String, MucRoom> rooms = new LinkedHashMap<String, MucRoom>();

    MucService(XmppStubServer server) {
        this.server = server;
        this.serviceDomain = "conference." + server.getDomain();
    }

    public String getServiceDomain() {
        return serviceDomain;
    }

    /** The room with this JID (bare or with a nickname), or null. */
    public MucRoom getRoom(String roomJid) {
        synchronized (server) {
            return rooms.get(Jid.bare(roomJid));
        }
    }

    public List<MucRoom> getRooms() {
        synchronized (server) {
            return new ArrayList<MucRoom>(rooms.values());
        }
    }

    /**
     * Creates a configured (unlocked) room owned by ownerJid, as its owner would with the
     * configuration form; the existing room when there is one.
     */
    public MucRoom createRoom(String roomJid, String name, String ownerJid, boolean persistent, boolean membersOnly) {
        synchronized (server) {
            String jid = Jid.bare(roomJid);
            MucRoom room = rooms.get(jid);
            if (room == null) {
                room = new MucRoom(this, jid);
                room.name = name;
                room.persistent = persistent;
                room.membersOnly = membersOnly;
                room.putAffiliation(Jid.bare(ownerJid), "owner");
                rooms.put(jid, room);
            }
            return room;
        }
    }

    boolean isMucAddress(String jid) {
        return serviceDomain.equals(Jid.domain(jid));
    }

    void send(String fullJid, XmlElement stanza) {
        ClientSession s = server.sessionFor(fullJid);
        if (s != null) {
            s.send(stanza);
        }
    }

    void removeRoom(MucRoom room) {
        rooms.remove(room.getJid());
    }

    /** After an occupant left: a temporary (or still locked) room without occupants goes away. */
    void occupantsChanged(MucRoom room) {
        if (room.occupants.isEmpty() && (!room.persistent || room.locked)) {
            rooms.remove(room.getJid());
        }
    }

    /** A connection went away or unavailable: it leaves every room. */
    void sessionGone(ClientSession session) {
        String full = session.getFullJid();
        if (full == null) {
            return;
        }
        for (MucRoom room : new ArrayList<MucRoom>(rooms.values())) {
            MucRoom.Occupant o = room.occupantByFullJid(full);
            if (o != null) {
                leave(room, o, full, null);
            }
        }
    }

    /** A stanza the server sends to a room or occupant address. */
    boolean deliverFromServer(XmlElement stanza) {
        String to = stanza.getAttribute("to");
        MucRoom room = rooms.get(Jid.bare(to));
        if (room == null) {
            return false;
        }
        String nick = Jid.resource(to);
        if (nick == null) {
            room.broadcastFromRoom(stanza);
            return !room.occupants.isEmpty();
        }
        MucRoom.Occupant o = room.occupants.get(nick);
        if (o == null) {
            return false;
        }
        for (String full : o.fullJids) {
            XmlElement c = stanza.copy();
            c.setAttribute("to", full);
            send(full, c);
        }
        return true;
    }

    // ---------------------------------------------------------------- presence

    void handlePresence(ClientSession session, XmlElement presence) {
        String to = presence.getAttribute("to");
        String roomJid = Jid.bare(to);
        String nick = Jid.resource(to);
        String type = presence.getAttribute("type");
        String full = session.getFullJid();
        MucRoom room = rooms.get(roomJid);
        MucRoom.Occupant occupant = room == null ? null : room.occupantByFullJid(full);
        if ("unavailable".equals(type) || "error".equals(type)) {
            if (occupant != null) {
                leave(room, occupant, full, presence);
            }
            return;
        }
        if (type != null && !"available".equals(type)) {
            return;
        }
        if (Jid.node(roomJid).length() == 0) {
            session.send(XmppStubServer.error(presence, "modify", "jid-malformed"));
            return;
        }
        if (nick == null || nick.length() == 0) {
            if (occupant != null) {
                updatePresence(room, occupant, presence);
            } else {
                session.send(mucError(presence, "modify", "jid-malformed"));
            }
            return;
        }
        if (room == null) {
            createRoom(session, roomJid, nick, presence);
            return;
        }
        if (occupant != null) {
            if (occupant.nick.equals(nick)) {
                updatePresence(room, occupant, presence);
            } else {
                changeNick(session, room, occupant, nick, presence);
            }
            return;
        }
        join(session, room, nick, presence);
    }

    private XmlElement mucError(XmlElement presence, String type, String condition) {
        return XmppStubServer.error(presence, type, condition);
    }

    private static XmlElement stored(XmlElement presence) {
        XmlElement p = presence.copy();
        p.removeChildren("x", MucRoom.MUC_NS);
        p.setAttribute("type", null);
        return p;
    }

    private void createRoom(ClientSession session, String roomJid, String nick, XmlElement presence) {
        MucRoom room = new MucRoom(this, roomJid);
        // Created with the MUC protocol: locked until configured; older clients get it at once.
        room.locked = presence.getChild("x", MucRoom.MUC_NS) != null;
        room.putAffiliation(session.getBareJid(), "owner");
        rooms.put(roomJid, room);
        MucRoom.Occupant o = new MucRoom.Occupant(nick, session.getBareJid());
        o.fullJids.add(session.getFullJid());
        o.role = "moderator";
        o.presence = stored(presence);
        room.occupants.put(nick, o);
        session.send(room.occupantPresence(o, session.getFullJid(), false, "201"));
    }

    private void join(ClientSession session, MucRoom room, String nick, XmlElement presence) {
        String bare = session.getBareJid();
        String full = session.getFullJid();
        String affiliation = room.affiliationOf(bare);
        if (room.locked && !"owner".equals(affiliation)) {
            session.send(mucError(presence, "cancel", "item-not-found"));
            return;
        }
        if ("outcast".equals(affiliation)) {
            session.send(mucError(presence, "auth", "forbidden"));
            return;
        }
        if (room.membersOnly && "none".equals(affiliation)) {
            session.send(mucError(presence, "auth", "registration-required"));
            return;
        }
        if (room.passwordProtected && !"owner".equals(affiliation)) {
            XmlElement x = presence.getChild("x", MucRoom.MUC_NS);
            String given = x == null ? null : x.getChildText("password");
            if (given == null || !given.equals(room.password)) {
                session.send(mucError(presence, "auth", "not-authorized"));
                return;
            }
        }
        MucRoom.Occupant existing = room.occupants.get(nick);
        if (existing != null && !existing.bareJid.equals(bare)) {
            session.send(mucError(presence, "cancel", "conflict"));
            return;
        }
        if (existing == null && room.maxUsers > 0 && room.occupants.size() >= room.maxUsers
                && !"owner".equals(affiliation) && !"admin".equals(affiliation)) {
            session.send(mucError(presence, "wait", "service-unavailable"));
            return;
        }
        MucRoom.Occupant o = existing;
        if (o == null) {
            o = new MucRoom.Occupant(nick, bare);
            o.role = room.roleFor(affiliation);
            room.occupants.put(nick, o);
        }
        o.fullJids.add(full);
        o.presence = stored(presence);
        // The others first, then the newcomer's own presence (to everybody).
        for (MucRoom.Occupant other : room.occupants.values()) {
            if (other != o) {
                session.send(room.occupantPresence(other, full, false));
            }
        }
        if (existing == null) {
            room.broadcastPresence(o, false);
        } else {
            session.send(room.occupantPresence(o, full, false));
        }
        if (room.subject != null) {
            XmlElement m = new XmlElement("message");
            m.setAttribute("type", "groupchat");
            m.setAttribute("from", room.subjectBy != null ? room.getJid() + "/" + room.subjectBy : room.getJid());
            m.setAttribute("to", full);
            m.addTextChild("subject", room.subject);
            session.send(m);
        }
    }

    private void updatePresence(MucRoom room, MucRoom.Occupant o, XmlElement presence) {
        o.presence = stored(presence);
        room.broadcastPresence(o, false);
    }

    private void changeNick(ClientSession session, MucRoom room, MucRoom.Occupant o, String nick, XmlElement presence) {
        if (room.occupants.containsKey(nick)) {
            session.send(mucError(presence, "cancel", "conflict"));
            return;
        }
        if (!room.canChangeNick && !room.isModerator(o.bareJid, o)) {
            session.send(mucError(presence, "cancel", "not-acceptable"));
            return;
        }
        for (MucRoom.Occupant r : room.occupants.values()) {
            for (String full : r.fullJids) {
                XmlElement p = room.occupantPresence(o, full, true, "303");
                p.getChild("x", MucRoom.MUC_USER_NS).getChild("item").setAttribute("nick", nick);
                p.getChild("x", MucRoom.MUC_USER_NS).getChild("item").setAttribute("role", o.role);
                send(full, p);
            }
        }
        room.occupants.remove(o.nick);
        MucRoom.Occupant renamed = new MucRoom.Occupant(nick, o.bareJid);
        renamed.fullJids.addAll(o.fullJids);
        renamed.role = o.role;
        renamed.presence = stored(presence);
        room.occupants.put(nick, renamed);
        room.broadcastPresence(renamed, false);
    }

    private void leave(MucRoom room, MucRoom.Occupant o, String full, XmlElement presence) {
        if (o.fullJids.size() > 1) {
            // Another resource of the same user stays under this nickname.
            XmlElement p = room.occupantPresence(o, full, true);
            o.fullJids.remove(full);
            send(full, p);
            return;
        }
        if (presence != null) {
            XmlElement p = stored(presence);
            p.removeChildren("x", MucRoom.MUC_USER_NS);
            o.presence = p;
        }
        room.removeOccupant(o, null, null);
    }

    // ---------------------------------------------------------------- messages

    void handleMessage(ClientSession session, XmlElement message) {
        String to = message.getAttribute("to");
        String type = message.getAttribute("type");
        if ("error".equals(type)) {
            return;
        }
        MucRoom room = rooms.get(Jid.bare(to));
        if (room == null || Jid.node(to).length() == 0) {
            session.send(XmppStubServer.error(message, "cancel", "item-not-found"));
            return;
        }
        String full = session.getFullJid();
        MucRoom.Occupant sender = room.occupantByFullJid(full);
        String nick = Jid.resource(to);
        if (nick != null) {
            // A private message to an occupant.
            MucRoom.Occupant target = room.occupants.get(nick);
            if (sender == null) {
                session.send(XmppStubServer.error(message, "modify", "not-acceptable"));
            } else if (target == null || "groupchat".equals(type)) {
                session.send(XmppStubServer.error(message, "cancel", "item-not-found"));
            } else {
                for (String t : target.fullJids) {
                    XmlElement m = message.copy();
                    m.setAttribute("from", room.getJid() + "/" + sender.nick);
                    m.setAttribute("to", t);
                    send(t, m);
                }
            }
            return;
        }
        if ("groupchat".equals(type)) {
            groupchat(session, room, sender, message);
            return;
        }
        XmlElement x = message.getChild("x", MucRoom.MUC_USER_NS);
        if (x != null && (x.getChild("invite") != null || x.getChild("decline") != null)) {
            for (XmlElement invite : x.getChildren("invite", null)) {
                String error = invite(session, room, sender, invite, x.getChildText("password"));
                if (error != null) {
                    session.send(XmppStubServer.error(message, "forbidden".equals(error) ? "auth" : "modify", error));
                    return;
                }
            }
            for (XmlElement decline : x.getChildren("decline", null)) {
                decline(session, room, decline);
            }
            return;
        }
        session.send(XmppStubServer.error(message, "modify", "bad-request"));
    }

    private void groupchat(ClientSession session, MucRoom room, MucRoom.Occupant sender, XmlElement message) {
        if (sender == null) {
            session.send(XmppStubServer.error(message, "modify", "not-acceptable"));
            return;
        }
        if ("visitor".equals(sender.role)) {
            session.send(XmppStubServer.error(message, "auth", "forbidden"));
            return;
        }
        XmlElement subject = message.getChild("subject");
        if (subject != null) {
            if (!room.changeSubject && !"moderator".equals(sender.role)) {
                session.send(XmppStubServer.error(message, "auth", "forbidden"));
                return;
            }
            room.subject = subject.getText();
            room.subjectBy = sender.nick;
        }
        for (MucRoom.Occupant o : room.occupants.values()) {
            for (String t : o.fullJids) {
                XmlElement m = message.copy();
                m.setAttribute("from", room.getJid() + "/" + sender.nick);
                m.setAttribute("to", t);
                send(t, m);
            }
        }
    }

    private String invite(ClientSession session, MucRoom room, MucRoom.Occupant sender, XmlElement invite, String password) {
        String invitee = invite.getAttribute("to");
        if (invitee == null) {
            return "bad-request";
        }
        String inviterAffiliation = room.affiliationOf(session.getBareJid());
        boolean privileged = "owner".equals(inviterAffiliation) || "admin".equals(inviterAffiliation);
        if (sender == null && !privileged) {
            return "not-acceptable";
        }
        if (room.membersOnly && !room.allowInvites && !privileged) {
            return "forbidden";
        }
        String inviteeBare = Jid.bare(invitee);
        if (room.membersOnly && "none".equals(room.affiliationOf(inviteeBare))) {
            // An invitation into a members-only room makes the invitee a member.
            room.putAffiliation(inviteeBare, "member");
        }
        XmlElement m = new XmlElement("message");
        m.setAttribute("from", room.getJid());
        m.setAttribute("to", Jid.normalize(invitee));
        XmlElement x = m.addChild("x", MucRoom.MUC_USER_NS);
        XmlElement forwarded = x.addChild("invite");
        forwarded.setAttribute("from", session.getFullJid());
        String reason = invite.getChildText("reason");
        if (reason != null) {
            forwarded.addTextChild("reason", reason);
        }
        if (room.passwordProtected) {
            x.addTextChild("password", room.password);
        } else if (password != null) {
            x.addTextChild("password", password);
        }
        routeFromRoom(m);
        return null;
    }

    private void decline(ClientSession session, MucRoom room, XmlElement decline) {
        String inviter = decline.getAttribute("to");
        if (inviter == null) {
            return;
        }
        XmlElement m = new XmlElement("message");
        m.setAttribute("from", room.getJid());
        m.setAttribute("to", Jid.normalize(inviter));
        XmlElement forwarded = m.addChild("x", MucRoom.MUC_USER_NS).addChild("decline");
        forwarded.setAttribute("from", session.getBareJid());
        String reason = decline.getChildText("reason");
        if (reason != null) {
            forwarded.addTextChild("reason", reason);
        }
        routeFromRoom(m);
    }

    private void routeFromRoom(XmlElement message) {
        // Only a recipient on this server's own domain gets the forwarded invitation or decline;
        // one on any other domain is dropped without an error. A XEP-0045 service, by contrast,
        // forwards mediated invitations and declines to the user wherever that user is hosted.
        if (server.getDomain().equals(Jid.domain(message.getAttribute("to")))) {
            server.deliverMessage(message);
        }
    }

    // ---------------------------------------------------------------- IQs

    void handleIq(ClientSession session, XmlElement iq) {
        String to = iq.getAttribute("to");
        String type = iq.getAttribute("type");
        boolean request = "get".equals(type) || "set".equals(type);
        String node = Jid.node(to);
        String nick = Jid.resource(to);
        MucRoom room = node.length() == 0 ? null : rooms.get(Jid.bare(to));
        if (node.length() > 0 && nick != null) {
            // An IQ between occupants: from the sender's occupant JID to the target's real JID.
            MucRoom.Occupant sender = room == null ? null : room.occupantByFullJid(session.getFullJid());
            MucRoom.Occupant target = room == null ? null : room.occupants.get(nick);
            if (sender == null || target == null) {
                if (request) {
                    session.send(XmppStubServer.error(iq, "cancel", sender == null ? "not-acceptable" : "item-not-found"));
                }
                return;
            }
            XmlElement routed = iq.copy();
            routed.setAttribute("from", room.getJid() + "/" + sender.nick);
            routed.setAttribute("to", target.fullJids.get(0));
            send(target.fullJids.get(0), routed);
            return;
        }
        if (!request) {
            return;
        }
        XmlElement child = iq.getFirstChild();
        String ns = child.getNamespace();
        String name = child.getName();
        if (node.length() == 0) {
            session.send(serviceIq(iq, name, ns, type, child));
            return;
        }
        if (room == null || (room.locked && !"owner".equals(room.affiliationOf(session.getBareJid())))) {
            session.send(XmppStubServer.error(iq, "cancel", "item-not-found"));
            return;
        }
        if ("query".equals(name) && XmppStubServer.DISCO_INFO_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = XmppStubServer.result(iq);
            result.addChild(room.discoInfo());
            session.send(result);
        } else if ("query".equals(name) && XmppStubServer.DISCO_ITEMS_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = XmppStubServer.result(iq);
            XmlElement q = result.addChild("query", XmppStubServer.DISCO_ITEMS_NS);
            for (MucRoom.Occupant o : room.occupants.values()) {
                q.addChild("item").setAttribute("jid", room.getJid() + "/" + o.nick);
            }
            session.send(result);
        } else if ("ping".equals(name) && XmppStubServer.PING_NS.equals(ns)) {
            session.send(XmppStubServer.result(iq));
        } else if ("query".equals(name) && MucRoom.MUC_OWNER_NS.equals(ns)) {
            session.send(ownerIq(session, room, iq, child));
        } else if ("query".equals(name) && MucRoom.MUC_ADMIN_NS.equals(ns)) {
            session.send(adminIq(session, room, iq, child));
        } else {
            session.send(XmppStubServer.error(iq, "cancel", "service-unavailable"));
        }
    }

    private XmlElement serviceIq(XmlElement iq, String name, String ns, String type, XmlElement child) {
        if ("query".equals(name) && XmppStubServer.DISCO_INFO_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = XmppStubServer.result(iq);
            XmlElement q = result.addChild("query", XmppStubServer.DISCO_INFO_NS);
            q.addChild("identity").setAttribute("category", "conference").setAttribute("type", "text")
                    .setAttribute("name", "Public Chatrooms");
            q.addChild("feature").setAttribute("var", MucRoom.MUC_NS);
            q.addChild("feature").setAttribute("var", XmppStubServer.DISCO_INFO_NS);
            q.addChild("feature").setAttribute("var", XmppStubServer.DISCO_ITEMS_NS);
            return result;
        }
        if ("query".equals(name) && XmppStubServer.DISCO_ITEMS_NS.equals(ns) && "get".equals(type)) {
            XmlElement result = XmppStubServer.result(iq);
            XmlElement q = result.addChild("query", XmppStubServer.DISCO_ITEMS_NS);
            for (MucRoom room : rooms.values()) {
                if (room.publicRoom && !room.locked) {
                    q.addChild("item").setAttribute("jid", room.getJid()).setAttribute("name", room.getName());
                }
            }
            return result;
        }
        if ("ping".equals(name) && XmppStubServer.PING_NS.equals(ns)) {
            return XmppStubServer.result(iq);
        }
        return XmppStubServer.error(iq, "cancel", "service-unavailable");
    }

    private XmlElement ownerIq(ClientSession session, MucRoom room, XmlElement iq, XmlElement query) {
        String bare = session.getBareJid();
        String type = iq.getAttribute("type");
        boolean owner = "owner".equals(room.affiliationOf(bare));
        if ("get".equals(type)) {
            List<XmlElement> items = query.getChildren("item", null);
            if (!items.isEmpty()) {
                return affiliationList(session, room, iq, items, MucRoom.MUC_OWNER_NS);
            }
            if (!owner) {
                return XmppStubServer.error(iq, "auth", "forbidden");
            }
            XmlElement result = XmppStubServer.result(iq);
            result.addChild("query", MucRoom.MUC_OWNER_NS).addChild(room.configForm());
            return result;
        }
        XmlElement destroy = query.getChild("destroy");
        if (destroy != null) {
            if (!owner) {
                return XmppStubServer.error(iq, "auth", "forbidden");
            }
            XmlElement result = XmppStubServer.result(iq);
            room.destroyRoom(destroy.getAttribute("jid"), destroy.getChildText("reason"));
            return result;
        }
        XmlElement x = query.getChild("x", MucRoom.DATA_NS);
        if (x != null) {
            if (!owner) {
                return XmppStubServer.error(iq, "auth", "forbidden");
            }
            if ("cancel".equals(x.getAttribute("type"))) {
                if (room.locked) {
                    room.destroyRoom(null, null);
                }
                return XmppStubServer.result(iq);
            }
            if (!"submit".equals(x.getAttribute("type"))) {
                return XmppStubServer.error(iq, "modify", "bad-request");
            }
            String error = room.applyConfig(x);
            if (error != null) {
                return XmppStubServer.error(iq, "modify", error);
            }
            room.locked = false;
            return XmppStubServer.result(iq);
        }
        List<XmlElement> items = query.getChildren("item", null);
        if (!items.isEmpty()) {
            return changeItems(session, room, iq, items);
        }
        return XmppStubServer.error(iq, "modify", "bad-request");
    }

    private XmlElement adminIq(ClientSession session, MucRoom room, XmlElement iq, XmlElement query) {
        List<XmlElement> items = query.getChildren("item", null);
        if (items.isEmpty()) {
            return XmppStubServer.error(iq, "modify", "bad-request");
        }
        if ("get".equals(iq.getAttribute("type"))) {
            return affiliationList(session, room, iq, items, MucRoom.MUC_ADMIN_NS);
        }
        return changeItems(session, room, iq, items);
    }

    /** Lists the users with the asked affiliation(s) or the occupants with the asked role(s). */
    private XmlElement affiliationList(ClientSession session, MucRoom room, XmlElement iq, List<XmlElement> items, String ns) {
        String bare = session.getBareJid();
        String own = room.affiliationOf(bare);
        MucRoom.Occupant asker = room.occupantByFullJid(session.getFullJid());
        if (!"owner".equals(own) && !"admin".equals(own) && !room.isModerator(bare, asker)) {
            return XmppStubServer.error(iq, "auth", "forbidden");
        }
        XmlElement result = XmppStubServer.result(iq);
        XmlElement q = result.addChild("query", ns);
        for (XmlElement asked : items) {
            String affiliation = asked.getAttribute("affiliation");
            String role = asked.getAttribute("role");
            if (affiliation != null) {
                for (String user : room.usersWith(affiliation)) {
                    XmlElement item = q.addChild("item");
                    item.setAttribute("affiliation", affiliation);
                    item.setAttribute("jid", user);
                    MucRoom.Occupant o = room.getOccupantOf(user);
                    if (o != null) {
                        item.setAttribute("nick", o.nick);
                        item.setAttribute("role", o.role);
                    }
                }
            } else if (role != null) {
                for (MucRoom.Occupant o : room.occupants.values()) {
                    if (role.equals(o.role)) {
                        XmlElement item = q.addChild("item");
                        item.setAttribute("role", role);
                        item.setAttribute("nick", o.nick);
                        item.setAttribute("affiliation", room.affiliationOf(o.bareJid));
                        item.setAttribute("jid", o.fullJids.isEmpty() ? o.bareJid : o.fullJids.get(0));
                    }
                }
            } else {
                return XmppStubServer.error(iq, "modify", "bad-request");
            }
        }
        return result;
    }

    /** Applies role (by nick) and affiliation (by jid or nick) changes. */
    private XmlElement changeItems(ClientSession session, MucRoom room, XmlElement iq, List<XmlElement> items) {
        String actor = session.getBareJid();
        for (XmlElement item : items) {
            String reason = item.getChildText("reason");
            String affiliation = item.getAttribute("affiliation");
            String role = item.getAttribute("role");
            String error;
            if (affiliation != null) {
                String target = item.getAttribute("jid");
                if (target == null && item.getAttribute("nick") != null) {
                    MucRoom.Occupant o = room.occupants.get(item.getAttribute("nick"));
                    target = o == null ? null : o.bareJid;
                }
                if (target == null) {
                    return XmppStubServer.error(iq, "modify", "bad-request");
                }
                error = room.changeAffiliation(actor, Jid.bare(target), affiliation, reason);
            } else if (role != null) {
                error = room.changeRole(actor, item.getAttribute("nick"), role, reason);
            } else {
                error = "bad-request";
            }
            if (error != null) {
                String errorType = "forbidden".equals(error) || "not-allowed".equals(error) ? "auth"
                        : "item-not-found".equals(error) ? "cancel" : "modify";
                if ("not-allowed".equals(error) || "conflict".equals(error)) {
                    errorType = "cancel";
                }
                return XmppStubServer.error(iq, errorType, error);
            }
        }
        return XmppStubServer.result(iq);
    }
}
