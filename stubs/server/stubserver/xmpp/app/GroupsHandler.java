/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): the
 * app's groups. A group is a persistent room of the server's room service and its members are the
 * room's affiliations (owner, admin, member). Answers the GroupService IQ (com:group:service:
 * my groups, a group's roster, search, join request, quit, kick, admin rights, accepting an
 * invitation, taking or refusing a group's messages, groups of other domains) and the GroupFileShare
 * IQ (uc.group.fileshare: upload rights, upload done, the shared files, delete), and sends the
 * GroupService messages the app receives (join requests to the group's owner and admins, kicks to
 * the room) and the notice of a newly shared file to the room.
 */
package stubserver.xmpp.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.Jid;
import stubserver.xmpp.MessageInterceptor;
import stubserver.xmpp.MucRoom;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

final class GroupsHandler {

    static final String GROUP_NS = "com:group:service";
    static final String FILESHARE_NS = "uc.group.fileshare";
    static final String INVITE_NS = "acroUC:group:invite";
    static final String REGISTER_NS = "acroUC:group:register";
    static final String REFUSE_NS = "acroUC:group:invite_refuse";
    static final String KICK_NS = "acroUC:kick:member";

    private final AppServer app;

    private final Map<String, String> roomIds = new HashMap<String, String>();
    private long nextRoomId = 1;
    /** User to (room JID to "accept" or "refuse"). */
    private final Map<String, Map<String, String>> msgStyles = new HashMap<String, Map<String, String>>();
    /** User to (room JID of another domain to {name, message style}). */
    private final Map<String, LinkedHashMap<String, String[]>> foreignRooms = new HashMap<String, LinkedHashMap<String, String[]>>();
    /** Invitee (bare JID) to the rooms it was invited to and has not answered. */
    private final Map<String, Set<String>> invitations = new HashMap<String, Set<String>>();
    private final Map<String, List<AppData.SharedFile>> sharedFiles = new HashMap<String, List<AppData.SharedFile>>();
    private long nextFileId = 1;

    GroupsHandler(AppServer app) {
        this.app = app;
    }

    void install() {
        app.server.registerIqHandler("GroupService", GROUP_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return groupService(session, iq);
            }
        });
        app.server.registerIqHandler("GroupFileShare", FILESHARE_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return fileShare(session, iq);
            }
        });
        // Invitations go from user to user; the server notes them for the invitee's answer.
        app.server.addMessageInterceptor(new MessageInterceptor() {
            @Override
            public XmlElement intercept(ClientSession session, XmlElement message) {
                XmlElement invite = message.getChild("GroupService", INVITE_NS);
                if (invite != null && message.getAttribute("to") != null) {
                    String room = attributeOf(invite, "groupJid");
                    if (room != null) {
                        invitationsOf(Jid.bare(message.getAttribute("to"))).add(Jid.bare(room));
                    }
                }
                XmlElement refuse = message.getChild("GroupService", REFUSE_NS);
                if (refuse != null) {
                    String room = attributeOf(refuse, "groupJid");
                    if (room != null) {
                        invitationsOf(session.getBareJid()).remove(Jid.bare(room));
                    }
                }
                return message;
            }
        });
    }

    /** The value of the attribute on the element or its first child element carrying it. */
    private static String attributeOf(XmlElement element, String name) {
        if (element.getAttribute(name) != null) {
            return element.getAttribute(name);
        }
        for (XmlElement child : element.getChildren()) {
            if (child.getAttribute(name) != null) {
                return child.getAttribute(name);
            }
        }
        return null;
    }

    private Set<String> invitationsOf(String bareJid) {
        Set<String> set = invitations.get(bareJid);
        if (set == null) {
            set = new HashSet<String>();
            invitations.put(bareJid, set);
        }
        return set;
    }

    // ---------------------------------------------------------------- store

    String createGroup(String roomNode, String name, String ownerUser, String... memberUsers) {
        String roomJid = roomNode.contains("@") ? Jid.bare(roomNode)
                : roomNode.toLowerCase(Locale.ROOT) + "@" + app.server.getMucDomain();
        MucRoom room = app.server.getMucService().createRoom(roomJid, name, app.bareOf(ownerUser), true, true);
        for (String m : memberUsers) {
            room.setAffiliation(null, app.bareOf(m), "member", null);
        }
        roomId(roomJid);
        return roomJid;
    }

    String roomId(String roomJid) {
        String id = roomIds.get(roomJid);
        if (id == null) {
            id = String.valueOf(nextRoomId++);
            roomIds.put(roomJid, id);
        }
        return id;
    }

    private MucRoom roomById(String id) {
        for (MucRoom room : groupRooms()) {
            if (roomId(room.getJid()).equals(id)) {
                return room;
            }
        }
        return null;
    }

    /** The rooms that are groups: persistent and configured. */
    private List<MucRoom> groupRooms() {
        List<MucRoom> list = new ArrayList<MucRoom>();
        for (MucRoom room : app.server.getMucService().getRooms()) {
            if (room.isPersistent() && !room.isLocked()) {
                list.add(room);
            }
        }
        return list;
    }

    String msgStyle(String user, String roomJid) {
        Map<String, String> map = msgStyles.get(user);
        String style = map == null ? null : map.get(roomJid);
        return style == null ? "accept" : style;
    }

    private void setMsgStyle(String user, String roomJid, String style) {
        Map<String, String> map = msgStyles.get(user);
        if (map == null) {
            map = new HashMap<String, String>();
            msgStyles.put(user, map);
        }
        map.put(roomJid, style);
    }

    private static boolean isMember(String affiliation) {
        return "owner".equals(affiliation) || "admin".equals(affiliation) || "member".equals(affiliation);
    }

    /** The name the room roster shows for a user: its vCard name, else its user name. */
    private String vcardName(String bareJid) {
        AppData.Card card = app.contacts.cardOf(bareJid);
        String name = card == null ? null : card.get("name");
        return AppServer.isEmpty(name) ? Jid.node(bareJid) : name;
    }

    // ---------------------------------------------------------------- GroupService IQ

    private XmlElement groupService(ClientSession session, XmlElement iq) {
        XmlElement op = iq.getFirstChild().getFirstChild();
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("GroupService", GROUP_NS);
        if (op == null) {
            return groupError(iq, out, "modify", "bad-request");
        }
        String name = op.getName();
        String me = session.getBareJid();
        String user = session.getUsername();
        if ("MyGroup_Query".equals(name)) {
            out.setAttribute("type", "myGroupQuery");
            String jid = AppServer.isEmpty(op.getAttribute("Jid")) ? me : Jid.bare(op.getAttribute("Jid"));
            for (MucRoom room : groupRooms()) {
                if (isMember(room.getAffiliation(jid))) {
                    XmlElement item = out.addChild("item");
                    item.setAttribute("GroupJid", room.getJid());
                    item.setAttribute("GroupName", room.getName());
                    item.setAttribute("GroupMsg", msgStyle(Jid.node(jid), room.getJid()));
                }
            }
            LinkedHashMap<String, String[]> foreign = foreignRooms.get(Jid.node(jid));
            if (foreign != null) {
                for (Map.Entry<String, String[]> e : foreign.entrySet()) {
                    XmlElement item = out.addChild("item");
                    item.setAttribute("GroupJid", e.getKey());
                    item.setAttribute("GroupName", e.getValue()[0]);
                    item.setAttribute("GroupMsg", e.getValue()[1]);
                }
            }
            return result;
        }
        if ("Group_GetRoster".equals(name)) {
            out.setAttribute("type", "groupGetRoster");
            MucRoom room = app.server.getMucService().getRoom(op.getAttribute("GroupName") + "@"
                    + app.server.getMucDomain());
            if (room == null) {
                return groupError(iq, out, "cancel", "item-not-found");
            }
            String[][] order = {{"owner", "Owner"}, {"admin", "Admin"}, {"member", "Member"}};
            for (String[] role : order) {
                for (Map.Entry<String, String> e : room.getAffiliations().entrySet()) {
                    if (role[0].equals(e.getValue())) {
                        MucRoom.Occupant o = room.getOccupantOf(e.getKey());
                        XmlElement item = out.addChild("item");
                        item.setAttribute("Jid", e.getKey());
                        item.setAttribute("Role", role[1]);
                        item.setAttribute("NickName", o != null ? o.getNick() : Jid.node(e.getKey()));
                        item.setAttribute("VcardName", vcardName(e.getKey()));
                    }
                }
            }
            return result;
        }
        if ("Group_Query".equals(name)) {
            out.setAttribute("type", "groupQuery");
            String key = op.getAttribute("Name");
            boolean accurate = "accurate".equals(op.getAttribute("Type"));
            for (MucRoom room : groupRooms()) {
                if (!room.isPublic() || !matches(room, key, accurate)) {
                    continue;
                }
                int count = 0;
                String owner = null;
                for (Map.Entry<String, String> e : room.getAffiliations().entrySet()) {
                    if (isMember(e.getValue())) {
                        count++;
                    }
                    if (owner == null && "owner".equals(e.getValue())) {
                        owner = e.getKey();
                    }
                }
                XmlElement item = out.addChild("item");
                item.setAttribute("Jid", room.getJid());
                item.setAttribute("GroupName", room.getName());
                item.setAttribute("CreationDate", AppServer.format(room.getCreated()));
                item.setAttribute("RoomID", roomId(room.getJid()));
                item.setAttribute("Number", String.valueOf(count));
                item.setAttribute("Subject", room.getSubject() == null ? "" : room.getSubject());
                item.setAttribute("Description", room.getDescription() == null ? "" : room.getDescription());
                item.setAttribute("OwnerName", owner == null ? "" : vcardName(owner));
            }
            return result;
        }
        if ("Group_Register".equals(name)) {
            // A request to join: the group's owner and admins get it and answer with an invitation.
            MucRoom room = roomById(op.getAttribute("RoomID"));
            if (room == null) {
                return groupError(iq, out, "cancel", "item-not-found");
            }
            if (isMember(room.getAffiliation(me))) {
                return groupError(iq, out, "cancel", "conflict");
            }
            for (Map.Entry<String, String> e : room.getAffiliations().entrySet()) {
                if ("owner".equals(e.getValue()) || "admin".equals(e.getValue())) {
                    XmlElement m = new XmlElement("message");
                    m.setAttribute("type", "normal");
                    m.setAttribute("from", me);
                    XmlElement ext = m.addChild("GroupService", REGISTER_NS);
                    ext.addChild("Group_Register").setAttribute("GroupJid", room.getJid())
                            .setAttribute("ApplicantJid", me).setAttribute("GroupName", room.getName());
                    app.server.sendTo(e.getKey(), m);
                }
            }
            return result;
        }
        if ("Quit_MyGroup".equals(name)) {
            MucRoom room = app.server.getMucService().getRoom(op.getAttribute("GroupJid"));
            if (room == null || !isMember(room.getAffiliation(me))) {
                return groupError(iq, out, "cancel", "item-not-found");
            }
            String error = room.setAffiliation(null, me, "none", null);
            if (error != null) {
                return groupError(iq, out, "cancel", error);
            }
            return result;
        }
        if ("Kick_Member".equals(name) || "Confer_Admin".equals(name) || "Remove_Admin".equals(name)) {
            MucRoom room = app.server.getMucService().getRoom(op.getAttribute("GroupJid"));
            String member = op.getAttribute("MemberJid");
            if (room == null || member == null || !isMember(room.getAffiliation(member))) {
                return groupError(iq, out, "cancel", "item-not-found");
            }
            String affiliation = "Kick_Member".equals(name) ? "none" : "Confer_Admin".equals(name) ? "admin" : "member";
            String error = room.setAffiliation(me, member, affiliation, null);
            if (error != null) {
                return groupError(iq, out, "forbidden".equals(error) || "not-allowed".equals(error) ? "auth"
                        : "cancel", error);
            }
            if ("Kick_Member".equals(name)) {
                // The members still in the room learn of it and reload the roster.
                XmlElement m = new XmlElement("message");
                m.setAttribute("type", "groupchat");
                m.addChild("GroupService", KICK_NS).addChild("Kick_Member").setAttribute("MemberJid", Jid.bare(member));
                room.broadcastFromRoom(m);
            }
            return result;
        }
        if ("Group_invite_agree".equals(name)) {
            String roomJid = Jid.bare(String.valueOf(op.getAttribute("groupJid")));
            MucRoom room = app.server.getMucService().getRoom(roomJid);
            if (room == null) {
                return groupError(iq, out, "cancel", "item-not-found");
            }
            boolean invited = invitationsOf(me).remove(roomJid);
            if (!isMember(room.getAffiliation(me))) {
                if (!invited && room.isMembersOnly()) {
                    return groupError(iq, out, "auth", "forbidden");
                }
                String error = room.setAffiliation(null, me, "member", null);
                if (error != null) {
                    return groupError(iq, out, "cancel", error);
                }
            }
            return result;
        }
        if ("Refuse_Group_Msg".equals(name) || "Accept_Group_Msg".equals(name)) {
            String roomJid = Jid.bare(String.valueOf(op.getAttribute("GroupJid")));
            setMsgStyle(user, roomJid, "Refuse_Group_Msg".equals(name) ? "refuse" : "accept");
            LinkedHashMap<String, String[]> foreign = foreignRooms.get(user);
            if (foreign != null && foreign.containsKey(roomJid)) {
                foreign.get(roomJid)[1] = msgStyle(user, roomJid);
            }
            return result;
        }
        if ("GroupAddComplete".equals(name) || "GroupQuitComplete".equals(name)) {
            // A group of another domain joined or left: kept in the user's group list here.
            XmlElement item = op.getChild("Item");
            String roomJid = item == null ? null : item.getAttribute("GroupJid");
            if (AppServer.isEmpty(roomJid)) {
                return groupError(iq, out, "modify", "bad-request");
            }
            LinkedHashMap<String, String[]> foreign = foreignRooms.get(user);
            if (foreign == null) {
                foreign = new LinkedHashMap<String, String[]>();
                foreignRooms.put(user, foreign);
            }
            if ("GroupAddComplete".equals(name)) {
                String msg = AppServer.isEmpty(item.getAttribute("GroupMsg")) ? "accept" : item.getAttribute("GroupMsg");
                foreign.put(Jid.bare(roomJid), new String[] {item.getAttribute("GroupName"), msg});
                setMsgStyle(user, Jid.bare(roomJid), msg);
            } else {
                foreign.remove(Jid.bare(roomJid));
            }
            return result;
        }
        return groupError(iq, out, "cancel", "feature-not-implemented");
    }

    /**
     * An error reply that carries the (empty) GroupService answer instead of the request, so
     * that the app's parser, which takes every child of GroupService for a group or member,
     * finds none.
     */
    private static XmlElement groupError(XmlElement iq, XmlElement out, String type, String condition) {
        XmlElement error = XmppStubServer.error(iq, type, condition);
        error.removeChildren("GroupService", null);
        for (XmlElement child : out.getChildren()) {
            out.removeChild(child);
        }
        error.addChild(out.copy());
        return error;
    }

    private static boolean matches(MucRoom room, String key, boolean accurate) {
        if (AppServer.isEmpty(key)) {
            return true;
        }
        String k = key.trim().toLowerCase(Locale.ROOT);
        String name = room.getName().toLowerCase(Locale.ROOT);
        String node = Jid.node(room.getJid());
        if (accurate) {
            return name.equals(k) || node.equals(k);
        }
        return name.contains(k) || node.contains(k);
    }

    // ---------------------------------------------------------------- shared files

    AppData.SharedFile addFile(String roomJid, String owner, String name, String path, long size) {
        AppData.SharedFile f = new AppData.SharedFile();
        f.id = nextFileId++;
        f.name = name;
        f.owner = owner;
        f.path = path;
        f.size = size;
        f.shareTime = AppServer.now();
        filesOf(roomJid).add(f);
        return f;
    }

    List<AppData.SharedFile> filesOf(String roomJid) {
        List<AppData.SharedFile> list = sharedFiles.get(roomJid);
        if (list == null) {
            list = new ArrayList<AppData.SharedFile>();
            sharedFiles.put(roomJid, list);
        }
        return list;
    }

    private long usedSpace(String roomJid) {
        long used = 0;
        for (AppData.SharedFile f : filesOf(roomJid)) {
            used += f.size;
        }
        return used;
    }

    private XmlElement fileShare(ClientSession session, XmlElement iq) {
        XmlElement request = iq.getFirstChild();
        String type = request.getAttribute("type");
        XmlElement item = request.getChild("item");
        String roomJid = item == null ? null : item.getAttribute("groupJid");
        MucRoom room = roomJid == null ? null : app.server.getMucService().getRoom(roomJid);
        String me = session.getBareJid();
        if (room == null || !isMember(room.getAffiliation(me))) {
            return XmppStubServer.error(iq, "cancel", room == null ? "item-not-found" : "forbidden");
        }
        roomJid = room.getJid();
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("GroupFileShare", FILESHARE_NS);
        out.setAttribute("type", type);
        XmlElement fileInfo = item.getChild("fileInfo");
        if ("auth".equals(type)) {
            long size = AppServer.parseLong(fileInfo == null ? null : fileInfo.getAttribute("size"), 0);
            if (usedSpace(roomJid) + size > app.roomSpace) {
                // 401: the room's space is full.
                return XmppStubServer.error(iq, "auth", "not-authorized");
            }
            if (app.ftpIp == null) {
                return XmppStubServer.error(iq, "cancel", "service-unavailable");
            }
            XmlElement i = out.addChild("item");
            i.setAttribute("groupJid", roomJid);
            AppServer.text(i, "ip", app.ftpIp);
            AppServer.text(i, "outerIp", app.ftpOuterIp);
            AppServer.text(i, "port", app.ftpPort);
            AppServer.text(i, "user", app.ftpUser);
            AppServer.text(i, "pwd", app.ftpPassword);
            return result;
        }
        if ("upload".equals(type)) {
            String path = fileInfo == null ? null : fileInfo.getAttribute("path");
            String name = fileInfo == null ? null : fileInfo.getAttribute("name");
            long size = AppServer.parseLong(fileInfo == null ? null : fileInfo.getAttribute("size"), 0);
            if (AppServer.isEmpty(path) || AppServer.isEmpty(name)) {
                return XmppStubServer.error(iq, "modify", "bad-request");
            }
            if (usedSpace(roomJid) + size > app.roomSpace) {
                return XmppStubServer.error(iq, "auth", "not-authorized");
            }
            AppData.SharedFile f = addFile(roomJid, me, name, path, size);
            XmlElement i = out.addChild("item");
            i.setAttribute("groupJid", roomJid);
            addFileInfo(i, f);
            announce(session, room, f);
            return result;
        }
        if ("query".equals(type)) {
            XmlElement condition = item.getChild("condition");
            int page = (int) AppServer.parseLong(condition == null ? null : condition.getAttribute("page"), 1);
            int pageSize = (int) AppServer.parseLong(condition == null ? null : condition.getAttribute("pageSize"), 20);
            List<AppData.SharedFile> list = new ArrayList<AppData.SharedFile>(filesOf(roomJid));
            Collections.sort(list, new Comparator<AppData.SharedFile>() {
                @Override
                public int compare(AppData.SharedFile a, AppData.SharedFile b) {
                    return Long.compare(b.id, a.id);
                }
            });
            // The item carries the totals; the files of the page follow it, newest first.
            XmlElement i = out.addChild("item");
            i.setAttribute("groupJid", roomJid);
            i.setAttribute("total", String.valueOf(list.size()));
            i.setAttribute("totalSpace", String.valueOf(app.roomSpace));
            i.setAttribute("usedSpace", String.valueOf(usedSpace(roomJid)));
            int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(pageSize, 1));
            for (int n = from; n < list.size() && n < from + Math.max(pageSize, 1); n++) {
                addFileInfo(out, list.get(n));
            }
            return result;
        }
        if ("delete".equals(type)) {
            XmlElement i = out.addChild("item");
            i.setAttribute("groupJid", roomJid);
            String affiliation = room.getAffiliation(me);
            for (XmlElement each : item.getChildren("fileInfo", null)) {
                long id = AppServer.parseLong(each.getAttribute("id"), -1);
                AppData.SharedFile f = null;
                for (AppData.SharedFile s : filesOf(roomJid)) {
                    if (s.id == id) {
                        f = s;
                    }
                }
                if (f == null) {
                    return XmppStubServer.error(iq, "cancel", "item-not-found");
                }
                if (!me.equals(f.owner) && !"owner".equals(affiliation) && !"admin".equals(affiliation)) {
                    return XmppStubServer.error(iq, "auth", "forbidden");
                }
                filesOf(roomJid).remove(f);
                app.files.deleteFromFileServer(f.path);
                i.addChild("fileInfo").setAttribute("id", String.valueOf(f.id));
            }
            return result;
        }
        if ("space".equals(type)) {
            XmlElement i = out.addChild("item");
            i.setAttribute("groupJid", roomJid);
            i.setAttribute("total", String.valueOf(filesOf(roomJid).size()));
            i.setAttribute("totalSpace", String.valueOf(app.roomSpace));
            i.setAttribute("usedSpace", String.valueOf(usedSpace(roomJid)));
            return result;
        }
        return XmppStubServer.error(iq, "modify", "bad-request");
    }

    private static void addFileInfo(XmlElement parent, AppData.SharedFile f) {
        XmlElement fi = parent.addChild("fileInfo");
        fi.setAttribute("id", String.valueOf(f.id));
        fi.setAttribute("name", f.name);
        fi.setAttribute("owner", f.owner);
        fi.setAttribute("path", f.path);
        fi.setAttribute("shareTime", f.shareTime);
        fi.setAttribute("size", String.valueOf(f.size));
    }

    /** Tells the room's occupants of a newly shared file, from the uploader's nickname. */
    private void announce(ClientSession session, MucRoom room, AppData.SharedFile f) {
        MucRoom.Occupant uploader = room.getOccupantOf(session.getBareJid());
        String nick = uploader != null ? uploader.getNick() : session.getUsername();
        for (MucRoom.Occupant o : room.getOccupants()) {
            for (String full : o.getFullJids()) {
                XmlElement m = new XmlElement("message");
                m.setAttribute("type", "groupchat");
                m.setAttribute("from", room.getJid() + "/" + nick);
                m.addTextChild("body", f.name);
                XmlElement ext = m.addChild("GroupFileShare", FILESHARE_NS);
                XmlElement i = ext.addChild("item");
                i.setAttribute("groupJid", room.getJid());
                addFileInfo(i, f);
                app.server.sendTo(full, m);
            }
        }
    }
}
