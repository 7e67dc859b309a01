/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): the
 * address books. Answers the contacts IQ (com.contacts: the personal address book with its groups
 * and friends, the enterprise tree and its version, user lookup, the server domains and, with the
 * personal query, the login rights and file server), the custom statuses (com.contacts.presence)
 * and the context vCards (uc.vcard), from the store; and adds the requester's vCard name to the
 * subscription requests the server delivers.
 */
package stubserver.xmpp.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.Jid;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

final class ContactsHandler {

    static final String CONTACTS_NS = "com.contacts";
    static final String PRESENCE_EX_NS = "com.contacts.presence";
    static final String VCARD_NS = "uc.vcard";
    /** The group every address book starts with; the app files friends without a group there. */
    static final String DEFAULT_GROUP = "Default Group";

    /** Fields of a personal contact, in the order the app writes them. */
    static final String[] CONTACT_FIELDS = {"member_id", "member_name", "username", "uc", "jid", "office_tel",
            "home_tel", "mobile1", "mobile2", "office_addr", "home_addr", "email", "fax", "department", "unit",
            "duty", "gender", "birth", "pinyin", "pinyin_short", "ring_path", "image_path", "nick", "note",
            "uc_out_flag", "office_tel_out_flag", "home_tel_out_flag", "mobile1_out_flag", "mobile2_out_flag"};
    static final String[] IMAGE_FIELDS = {"image_mod_flag", "image_l", "image_m", "image_s"};
    /** Fields of an enterprise member (leafitem children). */
    static final String[] MEMBER_FIELDS = {"id", "parentid", "levelnum", "ordernum", "name", "ucnum", "jid",
            "officetel", "hometel", "mobile1", "mobile2", "officeaddr", "homeaddr", "email", "fax", "department",
            "unit", "duty", "gender", "birth", "pinyin", "pinyinshort", "ringpath", "note", "ucoutflag",
            "officeteloutflag", "hometeloutflag", "mobile1outflag", "mobile2outflag"};
    /** Attributes of a unit (branchitem). */
    static final String[] UNIT_FIELDS = {"id", "parentid", "ordernum", "name", "levelnum", "info", "addr", "url",
            "phone", "fax"};
    static final String[] GROUP_FIELDS = {"group_id", "group_name", "username", "auth", "ring_path", "create_time",
            "edit_time"};
    /** Fields of a context vCard, in the app's order. */
    static final String[] CARD_FIELDS = {"id", "name", "ucnum", "ucoutflag", "officetel", "officeteloutflag",
            "mobile1", "mobile1outflag", "mobile2", "mobile2outflag", "email", "fax", "department", "pinyin",
            "pinyin_short", "imageM", "imageL", "imageS", "jid"};
    /** Enterprise member field to the personal contact field of the same meaning. */
    static final String[][] MEMBER_TO_CONTACT = {{"name", "member_name"}, {"ucnum", "uc"}, {"jid", "jid"},
            {"officetel", "office_tel"}, {"hometel", "home_tel"}, {"mobile1", "mobile1"}, {"mobile2", "mobile2"},
            {"officeaddr", "office_addr"}, {"homeaddr", "home_addr"}, {"email", "email"}, {"fax", "fax"},
            {"department", "department"}, {"unit", "unit"}, {"duty", "duty"}, {"gender", "gender"},
            {"birth", "birth"}, {"pinyin", "pinyin"}, {"pinyinshort", "pinyin_short"}, {"ucoutflag", "uc_out_flag"},
            {"officeteloutflag", "office_tel_out_flag"}, {"hometeloutflag", "home_tel_out_flag"},
            {"mobile1outflag", "mobile1_out_flag"}, {"mobile2outflag", "mobile2_out_flag"},
            {"image_mod_flag", "image_mod_flag"}, {"image_l", "image_l"}, {"image_m", "image_m"},
            {"image_s", "image_s"}};
    /** Enterprise member field to the vCard field of the same meaning. */
    static final String[][] MEMBER_TO_CARD = {{"id", "id"}, {"name", "name"}, {"ucnum", "ucnum"},
            {"ucoutflag", "ucoutflag"}, {"officetel", "officetel"}, {"officeteloutflag", "officeteloutflag"},
            {"mobile1", "mobile1"}, {"mobile1outflag", "mobile1outflag"}, {"mobile2", "mobile2"},
            {"mobile2outflag", "mobile2outflag"}, {"email", "email"}, {"fax", "fax"},
            {"department", "department"}, {"pinyin", "pinyin"}, {"pinyinshort", "pinyin_short"},
            {"image_m", "imageM"}, {"image_l", "imageL"}, {"image_s", "imageS"}, {"jid", "jid"}};

    private final AppServer app;

    final LinkedHashMap<String, AppData.Unit> units = new LinkedHashMap<String, AppData.Unit>();
    final LinkedHashMap<String, AppData.Member> members = new LinkedHashMap<String, AppData.Member>();
    int enterpriseVersion = 1;
    private final Map<String, LinkedHashMap<String, AppData.Group>> groups = new LinkedHashMap<String, LinkedHashMap<String, AppData.Group>>();
    private final Map<String, LinkedHashMap<String, AppData.Contact>> contacts = new LinkedHashMap<String, LinkedHashMap<String, AppData.Contact>>();
    final Map<String, AppData.Card> cards = new LinkedHashMap<String, AppData.Card>();
    private final Map<String, List<AppData.Status>> statuses = new LinkedHashMap<String, List<AppData.Status>>();
    private long nextGroupId = 1001;
    private long nextContactId = 100001;
    private long nextMembershipId = 1;
    private long nextStatusId = 1;

    ContactsHandler(AppServer app) {
        this.app = app;
    }

    void install() {
        app.server.registerIqHandler("contacts", CONTACTS_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return contactsIq(session, iq);
            }
        });
        app.server.registerIqHandler("contacts", PRESENCE_EX_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return presenceEx(session, iq);
            }
        });
        app.server.registerIqHandler("contactsVcard", VCARD_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return vcard(session, iq);
            }
        });
        app.server.addSubscribeDecorator(new XmppStubServer.SubscribeDecorator() {
            @Override
            public void decorate(String fromUser, String toUser, XmlElement presence) {
                AppData.Card card = cardOf(fromUser + "@" + app.domain);
                String name = card == null ? null : card.get("name");
                if (!AppServer.isEmpty(name)) {
                    presence.addChild("vcardName").setText(name);
                }
            }
        });
    }

    // ---------------------------------------------------------------- store

    AppData.Unit addUnit(String id, String parentId, String name) {
        AppData.Unit unit = new AppData.Unit(id, parentId, name);
        units.put(id, unit);
        enterpriseVersion++;
        return unit;
    }

    AppData.Member addMember(String id, String unitId, String name, String jid) {
        AppData.Member member = new AppData.Member(id, unitId, name, jid == null ? null : Jid.bare(jid));
        if (jid != null) {
            member.set("ucnum", Jid.node(jid));
        }
        members.put(id, member);
        enterpriseVersion++;
        return member;
    }

    void removeMember(String id) {
        if (members.remove(id) != null) {
            enterpriseVersion++;
        }
    }

    AppData.Member memberByJid(String bareJid) {
        for (AppData.Member m : members.values()) {
            if (bareJid.equalsIgnoreCase(m.getJid())) {
                return m;
            }
        }
        return null;
    }

    LinkedHashMap<String, AppData.Group> groupsOf(String user) {
        LinkedHashMap<String, AppData.Group> map = groups.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, AppData.Group>();
            groups.put(user, map);
            // Every address book starts with the default group, the one (auth 1) that takes the
            // contacts of a deleted group.
            AppData.Group group = new AppData.Group(String.valueOf(nextGroupId++), DEFAULT_GROUP, user, "1");
            stamp(group, true);
            map.put(group.getId(), group);
        }
        return map;
    }

    LinkedHashMap<String, AppData.Contact> contactsOf(String user) {
        LinkedHashMap<String, AppData.Contact> map = contacts.get(user);
        if (map == null) {
            map = new LinkedHashMap<String, AppData.Contact>();
            contacts.put(user, map);
        }
        return map;
    }

    List<AppData.Status> statusesOf(String user) {
        List<AppData.Status> list = statuses.get(user);
        if (list == null) {
            list = new ArrayList<AppData.Status>();
            statuses.put(user, list);
        }
        return list;
    }

    AppData.Group defaultGroup(String user) {
        for (AppData.Group g : groupsOf(user).values()) {
            if ("1".equals(g.get("auth"))) {
                return g;
            }
        }
        return groupsOf(user).values().iterator().next();
    }

    AppData.Group addGroup(String user, String name, String auth) {
        groupsOf(user);
        AppData.Group group = new AppData.Group(String.valueOf(nextGroupId++), name, user, auth);
        stamp(group, true);
        groupsOf(user).put(group.getId(), group);
        return group;
    }

    private static void stamp(AppData.Group group, boolean created) {
        String now = AppServer.now();
        if (created) {
            group.set("create_time", now);
        }
        group.set("edit_time", now);
    }

    AppData.Contact addContact(String user, String groupId, String name, String jid) {
        AppData.Contact contact = newContact(user);
        contact.set("member_name", name);
        if (jid != null) {
            contact.set("jid", Jid.bare(jid));
            contact.set("uc", Jid.node(jid));
        }
        join(user, contact, groupId);
        return contact;
    }

    private AppData.Contact newContact(String user) {
        String id;
        do {
            id = String.valueOf(nextContactId++);
        } while (members.containsKey(id));
        AppData.Contact contact = new AppData.Contact(id);
        contact.set("username", user);
        contactsOf(user).put(id, contact);
        return contact;
    }

    /** Puts the contact in the group (the default group when the id names none of the user's). */
    private AppData.Membership join(String user, AppData.Contact contact, String groupId) {
        String gid = groupId != null && groupsOf(user).containsKey(groupId) ? groupId : defaultGroup(user).getId();
        AppData.Membership m = contact.membershipIn(gid);
        if (m == null) {
            m = new AppData.Membership(String.valueOf(nextMembershipId++), gid);
            contact.memberships.add(m);
        }
        return m;
    }

    AppData.Contact contactByJid(String user, String bareJid) {
        for (AppData.Contact c : contactsOf(user).values()) {
            if (bareJid.equalsIgnoreCase(c.getJid())) {
                return c;
            }
        }
        return null;
    }

    /** The vCard set for the JID, else one made from its enterprise member, else a plain one for an account; or null. */
    AppData.Card cardOf(String bareJid) {
        AppData.Card card = cards.get(bareJid);
        if (card != null) {
            return card;
        }
        AppData.Member member = memberByJid(bareJid);
        if (member != null) {
            card = new AppData.Card();
            for (String[] map : MEMBER_TO_CARD) {
                card.set(map[1], member.get(map[0]));
            }
            return card;
        }
        if (app.isLocalUser(bareJid)) {
            card = new AppData.Card();
            card.set("name", Jid.node(bareJid));
            card.set("ucnum", Jid.node(bareJid));
            card.set("jid", bareJid);
            return card;
        }
        return null;
    }

    // ---------------------------------------------------------------- contacts IQ

    private XmlElement contactsIq(ClientSession session, XmlElement iq) {
        XmlElement request = iq.getFirstChild();
        XmlElement result = XmppStubServer.result(iq);
        XmlElement reply = result.addChild("contacts", CONTACTS_NS);
        String user = session.getUsername();
        for (XmlElement part : request.getChildren()) {
            String msgType = part.getAttribute("msg_type");
            if ("server_domain".equals(part.getName())) {
                XmlElement list = reply.addChild("server_domain");
                list.setAttribute("msg_type", "server_domain_query");
                for (Map.Entry<String, String> e : app.domains.entrySet()) {
                    list.addChild("domain").setAttribute("name", e.getValue()).setText(e.getKey());
                }
            } else if ("personal".equals(part.getName()) && msgType != null) {
                XmlElement error = personal(iq, user, part, unprefixed(msgType, "personal_"), reply);
                if (error != null) {
                    return error;
                }
            } else if ("enterprise".equals(part.getName()) && msgType != null) {
                enterprise(unprefixed(msgType, "enterprise_"), reply);
            }
        }
        return result;
    }

    /** The msg_type without its part's prefix (personal_contacts_query: contacts_query). */
    private static String unprefixed(String msgType, String prefix) {
        return msgType.startsWith(prefix) ? msgType.substring(prefix.length()) : msgType;
    }

    private void enterprise(String type, XmlElement reply) {
        XmlElement out = reply.addChild("enterprise");
        out.setAttribute("msg_type", "enterprise_" + type);
        if ("contacts_version".equals(type)) {
            out.addTextChild("version", String.valueOf(enterpriseVersion));
        } else if ("contacts_query".equals(type)) {
            // One branchitem per unit with the unit's members as leafitems.
            for (AppData.Unit unit : units.values()) {
                XmlElement branch = out.addChild("branchitem");
                for (String f : UNIT_FIELDS) {
                    branch.setAttribute(f, unit.get(f));
                }
                for (AppData.Member m : members.values()) {
                    if (unit.getId().equals(m.get("parentid"))) {
                        XmlElement leaf = branch.addChild("leafitem");
                        for (String f : MEMBER_FIELDS) {
                            AppServer.text(leaf, f, m.get(f));
                        }
                        addImage(leaf, m);
                    }
                }
            }
        }
    }

    /** Handles one personal part; returns an error reply, or null after adding the answer to reply. */
    private XmlElement personal(XmlElement iq, String user, XmlElement part, String type, XmlElement reply) {
        XmlElement out = new XmlElement("personal");
        out.setAttribute("msg_type", "personal_" + type);
        if ("contacts_query".equals(type)) {
            for (AppData.Group group : groupsOf(user).values()) {
                XmlElement g = out.addChild("group");
                for (String f : GROUP_FIELDS) {
                    g.setAttribute(f, group.get(f));
                }
                for (AppData.Contact c : contactsOf(user).values()) {
                    AppData.Membership m = c.membershipIn(group.getId());
                    if (m != null) {
                        XmlElement item = g.addChild("item");
                        addContactFields(item, c);
                        item.addTextChild("group_member_id", m.id);
                        addImage(item, c);
                    }
                }
            }
            reply.addChild(out);
            addLoginAuth(user, reply);
            return null;
        }
        if ("user_get".equals(type)) {
            String jid = part.getChildText("jid");
            if (jid == null || !app.isLocalUser(jid)) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            out.addTextChild("jid", Jid.bare(jid));
        } else if ("search_user".equals(type)) {
            String key = part.getChildText("username");
            for (String jid : searchUsers(key == null ? "" : key.trim().toLowerCase(Locale.ROOT))) {
                out.addTextChild("item", jid);
            }
        } else if ("friend_add".equals(type)) {
            String jid = part.getChildText("jid");
            if (AppServer.isEmpty(jid) || !app.isLocalUser(jid)) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            AppData.Contact c = friendAdd(user, Jid.bare(jid), part.getChildText("member_id"),
                    part.getChildText("groupId"), part.getChildText("nick"));
            AppData.Group group = groupsOf(user).get(c.memberships.get(0).groupId);
            out.addTextChild("group_name", group.getName());
            out.addTextChild("jid", c.getJid());
            out.addTextChild("nick", c.get("nick") == null ? "" : c.get("nick"));
        } else if ("friend_get".equals(type)) {
            String jid = part.getChildText("jid");
            AppData.Contact c = jid == null ? null : contactByJid(user, Jid.bare(jid));
            if (c == null) {
                // No such friend: an answer without a personal part, so the app stores nothing.
                return null;
            }
            AppData.Membership m = c.memberships.isEmpty() ? join(user, c, null) : c.memberships.get(0);
            out.addTextChild("group_id", m.groupId);
            out.addTextChild("group_member_id", m.id);
            addContactFields(out, c);
            addImage(out, c);
        } else if ("friend_del".equals(type)) {
            String jid = part.getChildText("jid");
            AppData.Contact c = jid == null ? null : contactByJid(user, Jid.bare(jid));
            out.addTextChild("jid", jid == null ? "" : jid);
            if (c != null) {
                // del_record 1 removes the contact, 0 keeps it as an address-book entry without the JID.
                String delRecord = "1".equals(part.getChildText("del_record")) ? "1" : "0";
                if ("1".equals(delRecord)) {
                    contactsOf(user).remove(c.getId());
                } else {
                    c.set("jid", null);
                    c.set("nick", null);
                }
                out.addTextChild("member_id", c.getId());
                out.addTextChild("del_record", delRecord);
            }
        } else if ("contact_add".equals(type)) {
            AppData.Contact c = newContact(user);
            readContactFields(part, c);
            AppData.Membership m = join(user, c, part.getChildText("group_id"));
            // The item first, then the group: the app stores the membership on each start tag.
            XmlElement item = out.addChild("item");
            addContactFields(item, c);
            item.addTextChild("group_member_id", m.id);
            addImage(item, c);
            out.addChild("group").setAttribute("group_id", m.groupId);
        } else if ("contact_update".equals(type)) {
            AppData.Contact c = contactsOf(user).get(part.getChildText("member_id"));
            if (c == null) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            readContactFields(part, c);
            addContactFields(out, c);
            addImage(out, c);
        } else if ("contact_del".equals(type)) {
            String id = part.getChildText("member_id");
            if (id != null && contactsOf(user).remove(id) != null) {
                out.addTextChild("member_id", id);
            }
        } else if ("group_add".equals(type)) {
            String name = part.getChildText("group_name");
            if (AppServer.isEmpty(name)) {
                return XmppStubServer.error(iq, "modify", "bad-request");
            }
            AppData.Group group = addGroup(user, name, AppServer.isEmpty(part.getChildText("auth")) ? "8"
                    : part.getChildText("auth"));
            readGroupFields(part, group);
            addGroupFields(out, group);
        } else if ("group_update".equals(type)) {
            AppData.Group group = groupsOf(user).get(part.getChildText("group_id"));
            if (group == null) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            if (!AppServer.isEmpty(part.getChildText("group_name"))) {
                group.set("group_name", part.getChildText("group_name"));
            }
            readGroupFields(part, group);
            stamp(group, false);
            addGroupFields(out, group);
        } else if ("group_del".equals(type)) {
            String id = part.getChildText("group_id");
            AppData.Group group = id == null ? null : groupsOf(user).get(id);
            if (group == null) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            if ("1".equals(group.get("auth"))) {
                return XmppStubServer.error(iq, "cancel", "not-allowed");
            }
            groupsOf(user).remove(id);
            // Its contacts move to the default group, as the app does with its copy.
            String target = defaultGroup(user).getId();
            for (AppData.Contact c : contactsOf(user).values()) {
                AppData.Membership m = c.membershipIn(id);
                if (m != null) {
                    if (c.membershipIn(target) != null) {
                        c.memberships.remove(m);
                    } else {
                        m.groupId = target;
                    }
                }
            }
            out.addTextChild("group_id", id);
        } else if ("member_move".equals(type) || "member_in".equals(type) || "member_out".equals(type)) {
            AppData.Contact c = contactsOf(user).get(part.getChildText("member_id"));
            String from = part.getChildText("group_id");
            String to = "member_move".equals(type) ? part.getChildText("group_id_tmp") : from;
            if (c == null || to == null || !groupsOf(user).containsKey(to)) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            if ("member_out".equals(type)) {
                AppData.Membership m = c.membershipIn(from);
                if (m == null) {
                    return XmppStubServer.error(iq, "cancel", "item-not-found");
                }
                c.memberships.remove(m);
                out.addTextChild("member_id", c.getId());
                out.addTextChild("group_id", from);
            } else {
                AppData.Membership m = "member_move".equals(type) ? c.membershipIn(from) : null;
                if (m != null && c.membershipIn(to) == null) {
                    m.groupId = to;
                } else if (m == null) {
                    join(user, c, to);
                }
                out.addTextChild("member_id", c.getId());
                out.addTextChild("group_id", to);
                out.addTextChild("group_name", groupsOf(user).get(to).getName());
            }
        } else {
            return XmppStubServer.error(iq, "cancel", "feature-not-implemented");
        }
        reply.addChild(out);
        return null;
    }

    private AppData.Contact friendAdd(String user, String jid, String memberId, String groupId, String nick) {
        AppData.Contact c = AppServer.isEmpty(memberId) ? null : contactsOf(user).get(memberId.trim());
        if (c == null) {
            c = contactByJid(user, jid);
        }
        if (c == null) {
            c = newContact(user);
            AppData.Member member = memberByJid(jid);
            if (member != null) {
                for (String[] map : MEMBER_TO_CONTACT) {
                    c.set(map[1], member.get(map[0]));
                }
            } else {
                AppData.Card card = cardOf(jid);
                c.set("member_name", card == null ? Jid.node(jid) : card.get("name"));
                c.set("uc", Jid.node(jid));
            }
        }
        c.set("jid", jid);
        if (!AppServer.isEmpty(nick)) {
            c.set("nick", nick);
        }
        if (c.memberships.isEmpty() || (!AppServer.isEmpty(groupId) && c.membershipIn(groupId.trim()) == null
                && groupsOf(user).containsKey(groupId.trim()))) {
            if (!c.memberships.isEmpty()) {
                c.memberships.clear();
            }
            join(user, c, AppServer.isEmpty(groupId) ? null : groupId.trim());
        }
        return c;
    }

    /** Accounts whose user name, enterprise name or vCard name contains the key (all for an empty key). */
    private List<String> searchUsers(String key) {
        List<String> found = new ArrayList<String>();
        for (AppData.Member m : members.values()) {
            String jid = m.getJid();
            if (jid != null && app.isLocalUser(jid) && !found.contains(jid)
                    && (Jid.node(jid).contains(key) || lower(m.get("name")).contains(key))) {
                found.add(jid);
            }
        }
        for (Map.Entry<String, AppData.Card> e : cards.entrySet()) {
            String jid = e.getKey();
            if (app.isLocalUser(jid) && !found.contains(jid)
                    && (Jid.node(jid).contains(key) || lower(e.getValue().get("name")).contains(key))) {
                found.add(jid);
            }
        }
        if (key.length() > 0 && app.isLocalUser(key + "@" + app.domain) && !found.contains(key + "@" + app.domain)) {
            found.add(key + "@" + app.domain);
        }
        return found;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    private static void readContactFields(XmlElement part, AppData.Contact c) {
        for (String f : CONTACT_FIELDS) {
            if ("member_id".equals(f) || "username".equals(f)) {
                continue;
            }
            String value = part.getChildText(f);
            if (value != null) {
                c.set(f, value.length() == 0 ? null : value);
            }
        }
        XmlElement image = part.getChild("image");
        if (image != null) {
            for (String f : IMAGE_FIELDS) {
                String value = image.getChildText(f);
                // Empty image paths keep the stored ones, as the app does with its copy.
                if (value != null && value.length() > 0) {
                    c.set(f, value);
                }
            }
        }
    }

    private static void readGroupFields(XmlElement part, AppData.Group group) {
        String ring = part.getChildText("ring_path");
        if (!AppServer.isEmpty(ring)) {
            group.set("ring_path", ring);
        }
        String auth = part.getChildText("auth");
        if (!AppServer.isEmpty(auth) && !"1".equals(group.get("auth"))) {
            group.set("auth", auth);
        }
    }

    private static void addGroupFields(XmlElement out, AppData.Group group) {
        for (String f : GROUP_FIELDS) {
            AppServer.text(out, f, group.get(f));
        }
    }

    private static void addContactFields(XmlElement parent, AppData.Contact c) {
        for (String f : CONTACT_FIELDS) {
            AppServer.text(parent, f, c.get(f));
        }
    }

    private static void addImage(XmlElement parent, AppData.Fields row) {
        boolean any = false;
        for (String f : IMAGE_FIELDS) {
            any |= row.get(f) != null;
        }
        if (any) {
            XmlElement image = parent.addChild("image");
            for (String f : IMAGE_FIELDS) {
                AppServer.text(image, f, row.get(f));
            }
        }
    }

    /** The login rights and the file server (read by the app from any contacts reply). */
    private void addLoginAuth(String user, XmlElement reply) {
        XmlElement auth = reply.addChild("login_auth");
        app.addFtpInfo(auth, "ftp_info", "username", "password");
        for (String right : AppServer.RIGHTS) {
            auth.addTextChild(right, app.rightOf(user, right));
        }
    }

    // ---------------------------------------------------------------- presence_ex

    private XmlElement presenceEx(ClientSession session, XmlElement iq) {
        XmlElement request = iq.getFirstChild().getChild("presence_ex");
        String type = request == null ? null : request.getAttribute("msg_type");
        List<AppData.Status> list = statusesOf(session.getUsername());
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("contacts", PRESENCE_EX_NS).addChild("presence_ex");
        out.setAttribute("msg_type", type);
        if ("add".equals(type)) {
            AppData.Status s = new AppData.Status(String.valueOf(nextStatusId++));
            s.show = request.getChildText("presence_show");
            s.status = request.getChildText("presence_status");
            list.add(s);
            addStatus(out, s);
        } else if ("mod".equals(type) || "del".equals(type)) {
            String id = request.getChildText("presence_id");
            AppData.Status s = null;
            for (AppData.Status each : list) {
                if (each.id.equals(id)) {
                    s = each;
                }
            }
            if (s == null) {
                return XmppStubServer.error(iq, "cancel", "item-not-found");
            }
            if ("del".equals(type)) {
                list.remove(s);
                out.addTextChild("presence_id", s.id);
            } else {
                s.show = request.getChildText("presence_show");
                s.status = request.getChildText("presence_status");
                addStatus(out, s);
            }
        } else if ("query".equals(type)) {
            for (AppData.Status s : list) {
                addStatus(out.addChild("item"), s);
            }
        } else {
            return XmppStubServer.error(iq, "modify", "bad-request");
        }
        return result;
    }

    private static void addStatus(XmlElement parent, AppData.Status s) {
        parent.addTextChild("presence_id", s.id);
        AppServer.text(parent, "presence_show", s.show);
        AppServer.text(parent, "presence_status", s.status);
    }

    // ---------------------------------------------------------------- vCards

    private XmlElement vcard(ClientSession session, XmlElement iq) {
        XmlElement request = iq.getFirstChild();
        XmlElement item = request.getChild("item");
        String to = iq.getAttribute("to");
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("contactsVcard", VCARD_NS);
        if ("set".equals(iq.getAttribute("type")) && item != null) {
            // The update is the sender's own vCard.
            AppData.Card card = new AppData.Card();
            for (String f : CARD_FIELDS) {
                String value = item.getChildText(f);
                if ("pinyin_short".equals(f) && value == null) {
                    value = item.getChildText("pinyinshort");
                }
                card.set(f, value);
            }
            card.set("jid", session.getBareJid());
            cards.put(session.getBareJid(), card);
            addCard(out.addChild("item"), card);
            return result;
        }
        String jid = to == null || Jid.node(to).length() == 0 ? session.getBareJid() : Jid.bare(to);
        AppData.Card card = cardOf(jid);
        if (card == null) {
            return XmppStubServer.error(iq, "cancel", "item-not-found");
        }
        result.setAttribute("from", jid);
        addCard(out.addChild("item"), card);
        return result;
    }

    private static void addCard(XmlElement item, AppData.Card card) {
        for (String f : CARD_FIELDS) {
            AppServer.text(item, f, card.get(f));
        }
    }
}
