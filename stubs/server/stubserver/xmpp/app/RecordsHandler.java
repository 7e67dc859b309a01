/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): records.
 * Keeps each user's call records (call_record, com.iq.record: add, seen, delete by id, status or
 * all, query, sync check) and the chat history: every chat and room message a client sends is
 * recorded, and the history query (query, uc:history:chat:record) answers a conversation's
 * messages of a date range, optionally with a keyword, a page at a time, newest first.
 */
package stubserver.xmpp.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.Jid;
import stubserver.xmpp.MessageInterceptor;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

final class RecordsHandler {

    static final String RECORD_NS = "com.iq.record";
    static final String HISTORY_NS = "uc:history:chat:record";

    private final AppServer app;
    private final Map<String, List<AppData.CallRecord>> calls = new HashMap<String, List<AppData.CallRecord>>();
    private long nextCallId = 1;
    final List<AppData.ChatRecord> chats = new ArrayList<AppData.ChatRecord>();
    private long nextChatId = 1;

    RecordsHandler(AppServer app) {
        this.app = app;
    }

    void install() {
        app.server.registerIqHandler("call_record", RECORD_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return callRecord(session, iq);
            }
        });
        app.server.registerIqHandler("query", HISTORY_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return history(session, iq);
            }
        });
        app.server.addMessageInterceptor(new MessageInterceptor() {
            @Override
            public XmlElement intercept(ClientSession session, XmlElement message) {
                record(session, message);
                return message;
            }
        });
    }

    // ---------------------------------------------------------------- call records

    List<AppData.CallRecord> callRecordsOf(String user) {
        List<AppData.CallRecord> list = calls.get(user);
        if (list == null) {
            list = new ArrayList<AppData.CallRecord>();
            calls.put(user, list);
        }
        return list;
    }

    AppData.CallRecord addCallRecord(String user, String remoteParty, String mediaType, String status, String seen,
            String eventDateTime, String startTime, String endTime, String tryTime) {
        AppData.CallRecord r = new AppData.CallRecord();
        r.id = nextCallId++;
        r.remoteParty = remoteParty;
        r.mediaType = mediaType;
        r.status = status;
        r.seen = seen;
        r.resource = "";
        r.eventDateTime = eventDateTime;
        r.startTime = startTime;
        r.endTime = endTime;
        r.tryTime = tryTime;
        callRecordsOf(user).add(r);
        return r;
    }

    /*
     * The app's parser reads the element right after history (id, error_code, record_id, status,
     * all, item_count or sync) and then takes an item only when it comes right after a start tag.
     * So each answer starts with one of those elements, except a query with records, whose items
     * each stand in a record element of their own; the item attributes go in the order the parser
     * reads them by position.
     */
    private XmlElement callRecord(ClientSession session, XmlElement iq) {
        XmlElement history = iq.getFirstChild().getChild("history");
        String msgType = history == null ? null : history.getAttribute("msg_type");
        String user = session.getUsername();
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("call_record", RECORD_NS).addChild("history");
        out.setAttribute("msg_type", msgType);
        List<AppData.CallRecord> list = callRecordsOf(user);
        if ("call_record_add".equals(msgType)) {
            String remote = history.getAttribute("remoteParty");
            if (AppServer.isEmpty(remote)) {
                out.addTextChild("error_code", "1");
                return result;
            }
            AppData.CallRecord r = addCallRecord(user, remote, history.getAttribute("mediaType"),
                    history.getAttribute("status"), history.getAttribute("seen"),
                    history.getAttribute("eventDateTime"), history.getAttribute("startTime"),
                    history.getAttribute("endTime"), history.getAttribute("tryTime"));
            r.resource = session.getResource() == null ? "" : session.getResource();
            out.addTextChild("id", String.valueOf(r.id));
            return result;
        }
        if ("call_record_edit".equals(msgType)) {
            AppData.CallRecord r = byId(list, history.getAttribute("record_id"));
            if (r == null) {
                out.addTextChild("error_code", "1");
                return result;
            }
            r.seen = "1";
            out.addTextChild("record_id", String.valueOf(r.id));
            return result;
        }
        if ("call_record_del".equals(msgType)) {
            String id = history.getAttribute("record_id");
            String status = history.getAttribute("status");
            if (id != null) {
                AppData.CallRecord r = byId(list, id);
                if (r == null) {
                    out.addTextChild("error_code", "1");
                    return result;
                }
                list.remove(r);
                out.addTextChild("record_id", id);
            } else if (status != null) {
                for (Iterator<AppData.CallRecord> it = list.iterator(); it.hasNext();) {
                    if (status.equals(it.next().status)) {
                        it.remove();
                    }
                }
                out.addTextChild("status", status);
            } else if ("1".equals(history.getAttribute("all"))) {
                list.clear();
                out.addTextChild("all", "1");
            } else {
                out.addTextChild("error_code", "1");
            }
            return result;
        }
        if ("call_record_query".equals(msgType)) {
            long maxId = AppServer.parseLong(history.getChildText("max_id_server"), 0);
            boolean any = false;
            for (AppData.CallRecord r : list) {
                if (r.id > maxId) {
                    XmlElement item = out.addChild("record").addChild("item");
                    item.setAttribute("id", String.valueOf(r.id));
                    item.setAttribute("remoteParty", r.remoteParty);
                    item.setAttribute("mediaType", r.mediaType);
                    item.setAttribute("status", r.status);
                    item.setAttribute("seen", r.seen);
                    item.setAttribute("resource", r.resource);
                    item.setAttribute("eventDateTime", r.eventDateTime);
                    item.setAttribute("startTime", r.startTime);
                    item.setAttribute("endTime", r.endTime);
                    any = true;
                }
            }
            if (!any) {
                out.addTextChild("item_count", "0");
            }
            return result;
        }
        if ("call_record_query_sync".equals(msgType)) {
            // The app signs its copy with the sum of the record ids it holds (as an int).
            int sum = 0;
            for (AppData.CallRecord r : list) {
                sum += (int) r.id;
            }
            String sign = history.getChildText("sign_code");
            out.addTextChild("sync", String.valueOf(sum).equals(sign == null ? null : sign.trim()) ? "0" : "1");
            return result;
        }
        out.addTextChild("error_code", "1");
        return result;
    }

    private static AppData.CallRecord byId(List<AppData.CallRecord> list, String id) {
        long n = AppServer.parseLong(id, -1);
        for (AppData.CallRecord r : list) {
            if (r.id == n) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- chat history

    AppData.ChatRecord addChat(String from, String to, long time, String content) {
        AppData.ChatRecord r = new AppData.ChatRecord();
        r.id = nextChatId++;
        r.from = from;
        r.to = to;
        r.time = time < 0 ? System.currentTimeMillis() : time;
        r.content = content == null ? "" : content;
        // Pictures and emoticons are marked with "<B%~" in the text; the app splits those.
        r.type = r.content.contains("<B%~") ? 1 : 0;
        chats.add(r);
        return r;
    }

    /** Records a chat or room message with a body (not an error, not a private room message). */
    private void record(ClientSession session, XmlElement message) {
        String type = message.getAttribute("type");
        String to = message.getAttribute("to");
        String body = message.getChildText("body");
        if (to == null || body == null || (!"chat".equals(type) && !"groupchat".equals(type))) {
            return;
        }
        if ("groupchat".equals(type) && Jid.isFull(to)) {
            return;
        }
        addChat(session.getBareJid(), Jid.bare(to), -1, body);
    }

    private XmlElement history(ClientSession session, XmlElement iq) {
        XmlElement query = iq.getFirstChild();
        XmlElement result = XmppStubServer.result(iq);
        XmlElement out = result.addChild("query", HISTORY_NS);
        XmlElement file = query.getChild("file");
        if (file != null) {
            // A file received online: recorded in the conversation like a message.
            String from = file.getAttribute("from");
            String to = file.getAttribute("to");
            String path = file.getAttribute("path");
            if (AppServer.isEmpty(from) || AppServer.isEmpty(to) || AppServer.isEmpty(path)) {
                out.addTextChild("error_code", "1");
                return result;
            }
            addChat(Jid.bare(from), Jid.bare(to), -1, path.substring(path.lastIndexOf('/') + 1));
            return result;
        }
        XmlElement item = query.getChild("item");
        String remote = item == null ? null : item.getChildText("remoteParty");
        long fromTime = item == null ? -1 : AppServer.parseTime(item.getChildText("fromTime"));
        long toTime = item == null ? -1 : AppServer.parseTime(item.getChildText("toTime"));
        if (AppServer.isEmpty(remote) || fromTime < 0 || toTime < 0) {
            out.addTextChild("error_code", "1");
            return result;
        }
        String keyword = item.getChildText("keyWord");
        String key = AppServer.isEmpty(keyword) ? null : keyword.trim().toLowerCase(Locale.ROOT);
        int page = (int) Math.max(1, AppServer.parseLong(item.getChildText("page"), 1));
        int count = (int) Math.max(1, AppServer.parseLong(item.getChildText("count"), 20));
        String me = session.getBareJid();
        String other = Jid.bare(remote);
        boolean room = app.server.getMucDomain().equals(Jid.domain(other));
        List<AppData.ChatRecord> found = new ArrayList<AppData.ChatRecord>();
        for (int i = chats.size() - 1; i >= 0; i--) {
            AppData.ChatRecord r = chats.get(i);
            boolean inConversation = room ? r.to.equals(other)
                    : (r.from.equals(me) && r.to.equals(other)) || (r.from.equals(other) && r.to.equals(me));
            if (inConversation && r.time >= fromTime && r.time <= toTime
                    && (key == null || r.content.toLowerCase(Locale.ROOT).contains(key))) {
                found.add(r);
            }
        }
        // Newest first; the app turns each page around and puts older pages above.
        for (int n = (page - 1) * count; n < found.size() && n < page * count; n++) {
            AppData.ChatRecord r = found.get(n);
            XmlElement i = out.addChild("item");
            i.setAttribute("id", String.valueOf(r.id));
            i.setAttribute("from", r.from);
            i.setAttribute("to", r.to);
            i.setAttribute("type", String.valueOf(r.type));
            i.setAttribute("time", AppServer.format(r.time));
            i.addChild("message").setAttribute("content", r.content);
        }
        return result;
    }
}
