/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * one XEP-0045 room: configuration, affiliations (kept while the server runs), occupants and
 * their roles, subject. All methods run under the server lock (MucService and the public
 * methods take it).
 */
package stubserver.xmpp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public final class MucRoom {

    static final String MUC_NS = "http://jabber.org/protocol/muc";
    static final String MUC_USER_NS = "http://jabber.org/protocol/muc#user";
    static final String MUC_ADMIN_NS = "http://jabber.org/protocol/muc#admin";
    static final String MUC_OWNER_NS = "http://jabber.org/protocol/muc#owner";
    static final String DATA_NS = "jabber:x:data";

    /** One nickname in the room; the same user may be in it from several resources. */
    public static final class Occupant {
        final String nick;
        final String bareJid;
        final List<String> fullJids = new ArrayList<String>();
        String role;
        XmlElement presence;

        Occupant(String nick, String bareJid) {
            this.nick = nick;
            this.bareJid = bareJid;
        }

        public String getNick() {
            return nick;
        }

        public String getBareJid() {
            return bareJid;
        }

        public String getRole() {
            return role;
        }

        public List<String> getFullJids() {
            return new ArrayList<String>(fullJids);
        }
    }

    private final MucService service;
    private final String jid;
    private final long created = System.currentTimeMillis();

    // Configuration (muc#roomconfig).
    String name = "";
    String description = "";
    boolean persistent;
    boolean publicRoom = true;
    boolean membersOnly;
    boolean moderated;
    boolean allowInvites;
    boolean changeSubject;
    boolean passwordProtected;
    String password = "";
    boolean whoisAnyone = true;
    int maxUsers;
    boolean logging;
    boolean registration = true;
    boolean canChangeNick = true;

    boolean locked;
    String subject;
    String subjectBy;

    private final LinkedHashMap<String, String> affiliations = new LinkedHashMap<String, String>();
    final LinkedHashMap<String, Occupant> occupants = new LinkedHashMap<String, Occupant>();

    MucRoom(MucService service, String jid) {
        this.service = service;
        this.jid = jid;
    }

    // ---------------------------------------------------------------- public view

    public String getJid() {
        return jid;
    }

    /** The configured room name, or the node when none is set. */
    public String getName() {
        synchronized (service.server) {
            return name == null || name.length() == 0 ? Jid.node(jid) : name;
        }
    }

    public String getDescription() {
        synchronized (service.server) {
            return description;
        }
    }

    public String getSubject() {
        synchronized (service.server) {
            return subject;
        }
    }

    public boolean isPersistent() {
        synchronized (service.server) {
            return persistent;
        }
    }

    public boolean isMembersOnly() {
        synchronized (service.server) {
            return membersOnly;
        }
    }

    public boolean isPublic() {
        synchronized (service.server) {
            return publicRoom;
        }
    }

    public boolean isLocked() {
        synchronized (service.server) {
            return locked;
        }
    }

    public long getCreated() {
        return created;
    }

    /** owner, admin, member, outcast or none. */
    public String getAffiliation(String userJid) {
        synchronized (service.server) {
            return affiliationOf(Jid.bare(userJid));
        }
    }

    /** Bare JID to affiliation (owner, admin, member, outcast). */
    public Map<String, String> getAffiliations() {
        synchronized (service.server) {
            return new LinkedHashMap<String, String>(affiliations);
        }
    }

    public List<Occupant> getOccupants() {
        synchronized (service.server) {
            return new ArrayList<Occupant>(occupants.values());
        }
    }

    /** The occupant of this user (bare or full JID) in the room, or null. */
    public Occupant getOccupantOf(String userJid) {
        synchronized (service.server) {
            String bare = Jid.bare(userJid);
            for (Occupant o : occupants.values()) {
                if (o.bareJid.equals(bare)) {
                    return o;
                }
            }
            return null;
        }
    }

    /**
     * Changes a user's affiliation as an owner would (actor null) or as the given user: occupants
     * get the new role, or leave with 301 (outcast) / 321 (none in a members-only room).
     * @return null when done, else the error condition (forbidden, not-allowed, conflict)
     */
    public String setAffiliation(String actorJid, String userJid, String affiliation, String reason) {
        synchronized (service.server) {
            return changeAffiliation(actorJid == null ? null : Jid.bare(actorJid), Jid.bare(userJid), affiliation, reason);
        }
    }

    /** Removes an occupant by nickname (status 307). @return null or the error condition */
    public String kick(String actorJid, String nick, String reason) {
        synchronized (service.server) {
            return changeRole(actorJid == null ? null : Jid.bare(actorJid), nick, "none", reason);
        }
    }

    /** Destroys the room: each occupant gets unavailable presence with the destroy element. */
    public void destroy(String alternateJid, String reason) {
        synchronized (service.server) {
            destroyRoom(alternateJid, reason);
        }
    }

    /** Sends a message from the room (from its bare JID) to every occupant. */
    public void broadcastFromRoom(XmlElement message) {
        synchronized (service.server) {
            for (Occupant o : occupants.values()) {
                for (String full : o.fullJids) {
                    XmlElement m = message.copy();
                    m.setAttribute("from", jid);
                    m.setAttribute("to", full);
                    service.send(full, m);
                }
            }
        }
    }

    // ---------------------------------------------------------------- internals

    String affiliationOf(String bare) {
        String a = affiliations.get(bare);
        return a == null ? "none" : a;
    }

    void putAffiliation(String bare, String affiliation) {
        if (affiliation == null || "none".equals(affiliation)) {
            affiliations.remove(bare);
        } else {
            affiliations.put(bare, affiliation);
        }
    }

    List<String> usersWith(String affiliation) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> e : affiliations.entrySet()) {
            if (e.getValue().equals(affiliation)) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    String roleFor(String affiliation) {
        if ("owner".equals(affiliation) || "admin".equals(affiliation)) {
            return "moderator";
        }
        if ("member".equals(affiliation)) {
            return "participant";
        }
        return moderated ? "visitor" : "participant";
    }

    Occupant occupantByFullJid(String fullJid) {
        for (Occupant o : occupants.values()) {
            if (o.fullJids.contains(fullJid)) {
                return o;
            }
        }
        return null;
    }

    boolean isModerator(String bare, Occupant occupant) {
        String a = affiliationOf(bare);
        return "owner".equals(a) || "admin".equals(a) || (occupant != null && "moderator".equals(occupant.role));
    }

    /** The presence of an occupant as a recipient sees it. */
    XmlElement occupantPresence(Occupant o, String recipientFull, boolean unavailable, String... statuses) {
        XmlElement p = o.presence != null ? o.presence.copy() : new XmlElement("presence");
        p.removeChildren("x", MUC_NS);
        p.removeChildren("x", MUC_USER_NS);
        p.setAttribute("from", jid + "/" + o.nick);
        p.setAttribute("to", recipientFull);
        p.setAttribute("type", unavailable ? "unavailable" : null);
        XmlElement x = p.addChild("x", MUC_USER_NS);
        XmlElement item = x.addChild("item");
        item.setAttribute("affiliation", affiliationOf(o.bareJid));
        item.setAttribute("role", unavailable ? "none" : o.role);
        Occupant recipient = occupantByFullJid(recipientFull);
        boolean self = o.fullJids.contains(recipientFull);
        if (whoisAnyone || self || (recipient != null && "moderator".equals(recipient.role))) {
            item.setAttribute("jid", o.fullJids.isEmpty() ? o.bareJid : o.fullJids.get(0));
        }
        if (self && whoisAnyone) {
            x.addChild("status").setAttribute("code", "100");
        }
        if (self) {
            x.addChild("status").setAttribute("code", "110");
        }
        for (String code : statuses) {
            x.addChild("status").setAttribute("code", code);
        }
        return p;
    }

    /** Sends the occupant's presence to every occupant. */
    void broadcastPresence(Occupant o, boolean unavailable, String... statuses) {
        for (Occupant r : new ArrayList<Occupant>(occupants.values())) {
            for (String full : r.fullJids) {
                service.send(full, occupantPresence(o, full, unavailable, statuses));
            }
        }
    }

    /** Removes an occupant (all its resources) and tells everybody, the occupant included. */
    void removeOccupant(Occupant o, String actorNick, String reason, String... statuses) {
        List<String> fulls = new ArrayList<String>(o.fullJids);
        for (String full : fulls) {
            XmlElement p = occupantPresence(o, full, true, statuses);
            decorate(p, actorNick, reason);
            service.send(full, p);
        }
        occupants.remove(o.nick);
        for (Occupant r : occupants.values()) {
            for (String full : r.fullJids) {
                XmlElement p = occupantPresence(o, full, true, statuses);
                decorate(p, actorNick, reason);
                service.send(full, p);
            }
        }
        o.fullJids.clear();
        service.occupantsChanged(this);
    }

    private static void decorate(XmlElement presence, String actorNick, String reason) {
        XmlElement item = presence.getChild("x", MUC_USER_NS).getChild("item");
        if (actorNick != null) {
            item.addChild("actor").setAttribute("nick", actorNick);
        }
        if (reason != null && reason.length() > 0) {
            item.addTextChild("reason", reason);
        }
    }

    String changeAffiliation(String actorBare, String target, String affiliation, String reason) {
        if (!"owner".equals(affiliation) && !"admin".equals(affiliation) && !"member".equals(affiliation)
                && !"outcast".equals(affiliation) && !"none".equals(affiliation)) {
            return "bad-request";
        }
        String actorAff = actorBare == null ? "owner" : affiliationOf(actorBare);
        String old = affiliationOf(target);
        if ("admin".equals(actorAff)) {
            boolean low = !"owner".equals(old) && !"admin".equals(old);
            boolean lowNew = !"owner".equals(affiliation) && !"admin".equals(affiliation);
            if (!low || !lowNew) {
                return "not-allowed";
            }
        } else if (!"owner".equals(actorAff)) {
            return "forbidden";
        }
        if ("owner".equals(old) && !"owner".equals(affiliation) && usersWith("owner").size() == 1) {
            return "conflict";
        }
        putAffiliation(target, affiliation);
        Occupant o = null;
        for (Occupant c : occupants.values()) {
            if (c.bareJid.equals(target)) {
                o = c;
            }
        }
        if (o != null) {
            if ("outcast".equals(affiliation)) {
                removeOccupant(o, null, reason, "301");
            } else if ("none".equals(affiliation) && membersOnly) {
                removeOccupant(o, null, reason, "321");
            } else {
                o.role = roleFor(affiliation);
                broadcastPresence(o, false);
            }
        }
        return null;
    }

    String changeRole(String actorBare, String nick, String role, String reason) {
        Occupant o = nick == null ? null : occupants.get(nick);
        if (o == null) {
            return "item-not-found";
        }
        Occupant actor = null;
        if (actorBare != null) {
            for (Occupant c : occupants.values()) {
                if (c.bareJid.equals(actorBare)) {
                    actor = c;
                }
            }
            if (!isModerator(actorBare, actor)) {
                return "forbidden";
            }
            String actorAff = affiliationOf(actorBare);
            String targetAff = affiliationOf(o.bareJid);
            if ("owner".equals(targetAff) || ("admin".equals(targetAff) && !"owner".equals(actorAff))) {
                return "not-allowed";
            }
            if ("moderator".equals(role) && !"owner".equals(actorAff) && !"admin".equals(actorAff)) {
                return "not-allowed";
            }
        }
        if ("none".equals(role)) {
            removeOccupant(o, actor == null ? null : actor.nick, reason, "307");
        } else if ("moderator".equals(role) || "participant".equals(role) || "visitor".equals(role)) {
            o.role = role;
            broadcastPresence(o, false);
        } else {
            return "bad-request";
        }
        return null;
    }

    void destroyRoom(String alternateJid, String reason) {
        for (Occupant o : new ArrayList<Occupant>(occupants.values())) {
            for (String full : o.fullJids) {
                XmlElement p = new XmlElement("presence");
                p.setAttribute("from", jid + "/" + o.nick);
                p.setAttribute("to", full);
                p.setAttribute("type", "unavailable");
                XmlElement x = p.addChild("x", MUC_USER_NS);
                x.addChild("item").setAttribute("affiliation", "none").setAttribute("role", "none");
                XmlElement destroy = x.addChild("destroy");
                destroy.setAttribute("jid", alternateJid);
                if (reason != null) {
                    destroy.addTextChild("reason", reason);
                }
                service.send(full, p);
            }
        }
        occupants.clear();
        service.removeRoom(this);
    }

    // ---------------------------------------------------------------- forms

    /** The muc#roomconfig form. */
    XmlElement configForm() {
        XmlElement x = new XmlElement("x", DATA_NS);
        x.setAttribute("type", "form");
        x.addTextChild("title", "Configuration for room " + jid);
        x.addTextChild("instructions", "Complete this form to configure the room.");
        hidden(x, "FORM_TYPE", "http://jabber.org/protocol/muc#roomconfig");
        field(x, "muc#roomconfig_roomname", "text-single", "Room Name", name);
        field(x, "muc#roomconfig_roomdesc", "text-single", "Description", description);
        bool(x, "muc#roomconfig_changesubject", "Allow Occupants to Change Subject", changeSubject);
        XmlElement max = field(x, "muc#roomconfig_maxusers", "list-single", "Maximum Number of Occupants",
                String.valueOf(maxUsers));
        for (String v : new String[] {"10", "20", "30", "50", "100", "0"}) {
            XmlElement option = max.addChild("option");
            option.setAttribute("label", "0".equals(v) ? "None" : v);
            option.addTextChild("value", v);
        }
        bool(x, "muc#roomconfig_publicroom", "List Room in Directory", publicRoom);
        bool(x, "muc#roomconfig_persistentroom", "Room is Persistent", persistent);
        bool(x, "muc#roomconfig_moderatedroom", "Room is Moderated", moderated);
        bool(x, "muc#roomconfig_membersonly", "Room is Members-Only", membersOnly);
        bool(x, "muc#roomconfig_allowinvites", "Allow Occupants to Invite Others", allowInvites);
        bool(x, "muc#roomconfig_passwordprotectedroom", "Password Required to Enter", passwordProtected);
        field(x, "muc#roomconfig_roomsecret", "text-private", "Password", password);
        XmlElement whois = field(x, "muc#roomconfig_whois", "list-single", "Show Real JIDs of Occupants to",
                whoisAnyone ? "anyone" : "moderators");
        for (String v : new String[] {"moderators", "anyone"}) {
            XmlElement option = whois.addChild("option");
            option.setAttribute("label", "moderators".equals(v) ? "Moderators Only" : "Anyone");
            option.addTextChild("value", v);
        }
        bool(x, "muc#roomconfig_enablelogging", "Log Room Conversations", logging);
        bool(x, "x-muc#roomconfig_canchangenick", "Allow Occupants to change nicknames", canChangeNick);
        bool(x, "x-muc#roomconfig_registration", "Allow Users to register with the room", registration);
        XmlElement admins = field(x, "muc#roomconfig_roomadmins", "jid-multi", "Room Admins", null);
        for (String a : usersWith("admin")) {
            admins.addTextChild("value", a);
        }
        XmlElement owners = field(x, "muc#roomconfig_roomowners", "jid-multi", "Room Owners", null);
        for (String o : usersWith("owner")) {
            owners.addTextChild("value", o);
        }
        return x;
    }

    private static void hidden(XmlElement x, String var, String value) {
        field(x, var, "hidden", null, value);
    }

    private static void bool(XmlElement x, String var, String label, boolean value) {
        field(x, var, "boolean", label, value ? "1" : "0");
    }

    private static XmlElement field(XmlElement x, String var, String type, String label, String value) {
        XmlElement f = x.addChild("field");
        f.setAttribute("var", var);
        f.setAttribute("type", type);
        f.setAttribute("label", label);
        if (value != null) {
            f.addTextChild("value", value);
        }
        return f;
    }

    /** Applies a submitted muc#roomconfig form. */
    String applyConfig(XmlElement form) {
        for (XmlElement f : form.getChildren("field", null)) {
            String var = f.getAttribute("var");
            if (var == null) {
                continue;
            }
            List<String> values = new ArrayList<String>();
            for (XmlElement v : f.getChildren("value", null)) {
                values.add(v.getText());
            }
            String value = values.isEmpty() ? "" : values.get(0);
            if ("muc#roomconfig_roomname".equals(var)) {
                name = value;
            } else if ("muc#roomconfig_roomdesc".equals(var)) {
                description = value;
            } else if ("muc#roomconfig_changesubject".equals(var)) {
                changeSubject = isTrue(value);
            } else if ("muc#roomconfig_maxusers".equals(var)) {
                try {
                    maxUsers = value.length() == 0 || "none".equals(value) ? 0 : Integer.parseInt(value.trim());
                } catch (NumberFormatException e) {
                    return "not-acceptable";
                }
            } else if ("muc#roomconfig_publicroom".equals(var)) {
                publicRoom = isTrue(value);
            } else if ("muc#roomconfig_persistentroom".equals(var)) {
                persistent = isTrue(value);
            } else if ("muc#roomconfig_moderatedroom".equals(var)) {
                moderated = isTrue(value);
            } else if ("muc#roomconfig_membersonly".equals(var)) {
                membersOnly = isTrue(value);
            } else if ("muc#roomconfig_allowinvites".equals(var)) {
                allowInvites = isTrue(value);
            } else if ("muc#roomconfig_passwordprotectedroom".equals(var)) {
                passwordProtected = isTrue(value);
            } else if ("muc#roomconfig_roomsecret".equals(var)) {
                password = value;
            } else if ("muc#roomconfig_whois".equals(var)) {
                whoisAnyone = "anyone".equals(value);
            } else if ("muc#roomconfig_enablelogging".equals(var)) {
                logging = isTrue(value);
            } else if ("x-muc#roomconfig_canchangenick".equals(var)) {
                canChangeNick = isTrue(value);
            } else if ("x-muc#roomconfig_registration".equals(var)) {
                registration = isTrue(value);
            } else if ("muc#roomconfig_roomadmins".equals(var)) {
                for (String a : values) {
                    if (a.length() > 0 && !"owner".equals(affiliationOf(Jid.bare(a)))) {
                        putAffiliation(Jid.bare(a), "admin");
                    }
                }
            } else if ("muc#roomconfig_roomowners".equals(var)) {
                for (String o : values) {
                    if (o.length() > 0) {
                        putAffiliation(Jid.bare(o), "owner");
                    }
                }
            }
        }
        return null;
    }

    private static boolean isTrue(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The disco#info answer for the room (the app reads the identity name and the roominfo form). */
    XmlElement discoInfo() {
        XmlElement q = new XmlElement("query", XmppStubServer.DISCO_INFO_NS);
        q.addChild("identity").setAttribute("category", "conference").setAttribute("type", "text")
                .setAttribute("name", name == null || name.length() == 0 ? Jid.node(jid) : name);
        q.addChild("feature").setAttribute("var", MUC_NS);
        q.addChild("feature").setAttribute("var", XmppStubServer.DISCO_INFO_NS);
        q.addChild("feature").setAttribute("var", XmppStubServer.DISCO_ITEMS_NS);
        q.addChild("feature").setAttribute("var", publicRoom ? "muc_public" : "muc_hidden");
        q.addChild("feature").setAttribute("var", persistent ? "muc_persistent" : "muc_temporary");
        q.addChild("feature").setAttribute("var", membersOnly ? "muc_membersonly" : "muc_open");
        q.addChild("feature").setAttribute("var", moderated ? "muc_moderated" : "muc_unmoderated");
        q.addChild("feature").setAttribute("var", whoisAnyone ? "muc_nonanonymous" : "muc_semianonymous");
        q.addChild("feature").setAttribute("var", passwordProtected ? "muc_passwordprotected" : "muc_unsecured");
        XmlElement x = q.addChild("x", DATA_NS);
        x.setAttribute("type", "result");
        hidden(x, "FORM_TYPE", "http://jabber.org/protocol/muc#roominfo");
        field(x, "muc#roominfo_description", null, "Description", description == null ? "" : description);
        field(x, "muc#roominfo_subject", null, "Subject", subject == null ? "" : subject);
        field(x, "muc#roominfo_occupants", null, "Number of occupants", String.valueOf(occupants.size()));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        field(x, "x-muc#roominfo_creationdate", null, "Creation date", format.format(new Date(created)));
        return q;
    }
}
