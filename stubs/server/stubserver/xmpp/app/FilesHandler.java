/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1): files.
 * Answers the offline-file IQ (com.file.offline: the file server's account for an upload or for
 * another domain, upload start and end, the receiver's start, end or cancel, and "online", on
 * which the files waiting for the user are offered to it), routes the cancel of an online
 * transfer (onlinefile.cancel.uc) to a receiver the server has to find, and turns voice messages
 * that carry their data (VoiceInfo with Data, as the app sends them) into ones that point at a
 * file on the file server (VoiceInfo with FileURL, as the app reads them).
 */
package stubserver.xmpp.app;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.Jid;
import stubserver.xmpp.MessageInterceptor;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

final class FilesHandler {

    static final String OFFLINE_NS = "com.file.offline";
    static final String CANCEL_NS = "onlinefile.cancel.uc";
    static final String VOICE_NS = "acroUC:group:voice";
    /** Folder of the file server that takes messages' files, one subfolder per receiver. */
    static final String MESSAGE_FOLDER = "offlineMessage";

    private final AppServer app;
    private final List<AppData.OfflineFile> offlineFiles = new ArrayList<AppData.OfflineFile>();

    FilesHandler(AppServer app) {
        this.app = app;
    }

    void install() {
        app.server.registerIqHandler("offline_file", OFFLINE_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return offlineFile(session, iq);
            }
        });
        app.server.registerIqHandler("FileSendCancel", CANCEL_NS, new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                return cancel(session, iq);
            }
        });
        app.server.addMessageInterceptor(new MessageInterceptor() {
            @Override
            public XmlElement intercept(ClientSession session, XmlElement message) {
                storeVoice(message);
                return message;
            }
        });
    }

    List<AppData.OfflineFile> offlineFilesFor(String bareJid) {
        List<AppData.OfflineFile> list = new ArrayList<AppData.OfflineFile>();
        for (AppData.OfflineFile f : offlineFiles) {
            if (f.toJid.equals(bareJid)) {
                list.add(f);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- offline files

    /*
     * Every answer either holds offline_file with a first child the app's parser knows
     * (ftp_info, error_code, upload_complete) or no child at all: the parser reads on until it
     * meets the end of a layout it knows, so the request's own children must never come back.
     */
    private XmlElement offlineFile(ClientSession session, XmlElement iq) {
        XmlElement op = iq.getFirstChild().getFirstChild();
        String name = op == null ? "" : op.getName();
        String me = session.getBareJid();
        XmlElement result = XmppStubServer.result(iq);
        if ("auth".equals(name)) {
            // The file server's account: for an upload of this size, or (size 0, maybe addressed
            // to another domain) to fetch a file from it.
            XmlElement out = result.addChild("offline_file", OFFLINE_NS);
            long size = AppServer.parseLong(op.getChildText("size"), 0);
            if (app.ftpIp == null || (app.maxOfflineFileSize >= 0 && size > app.maxOfflineFileSize)) {
                out.addTextChild("error_code", app.ftpIp == null ? "2" : "1");
                return result;
            }
            XmlElement info = out.addChild("ftp_info");
            AppServer.text(info, "ip", app.ftpIp);
            AppServer.text(info, "outerIp", app.ftpOuterIp);
            AppServer.text(info, "port", app.ftpPort);
            AppServer.text(info, "user", app.ftpUser);
            AppServer.text(info, "pwd", app.ftpPassword);
            return result;
        }
        if ("upload".equals(name)) {
            // The upload starts: fromJid carries the receiver.
            String to = op.getChildText("fromJid");
            if (AppServer.isEmpty(to) || AppServer.isEmpty(op.getChildText("path"))) {
                return plainError(iq, "modify", "bad-request");
            }
            AppData.OfflineFile f = new AppData.OfflineFile();
            f.fromJid = me;
            f.toJid = Jid.bare(to);
            f.path = op.getChildText("path");
            f.name = op.getChildText("name");
            f.size = op.getChildText("size");
            f.ftpName = op.getChildText("ftp_name");
            offlineFiles.add(f);
            return result;
        }
        if ("upload_complete".equals(name)) {
            String path = op.getChildText("path");
            String to = op.getChildText("toJid");
            if (AppServer.isEmpty(path) || AppServer.isEmpty(to)) {
                return plainError(iq, "modify", "bad-request");
            }
            AppData.OfflineFile f = find(me, Jid.bare(to), path);
            if (f == null) {
                f = new AppData.OfflineFile();
                f.fromJid = me;
                f.toJid = Jid.bare(to);
                f.path = path;
                offlineFiles.add(f);
            }
            if (!AppServer.isEmpty(op.getChildText("name"))) {
                f.name = op.getChildText("name");
            }
            if (!AppServer.isEmpty(op.getChildText("size"))) {
                f.size = op.getChildText("size");
            }
            if (!AppServer.isEmpty(op.getChildText("ftp_name"))) {
                f.ftpName = op.getChildText("ftp_name");
            }
            f.time = AppServer.now();
            offer(f);
            XmlElement out = result.addChild("offline_file", OFFLINE_NS);
            out.addChild("upload_complete").addTextChild("path", path);
            return result;
        }
        if ("online".equals(name)) {
            // The user is back: the files that could not be offered while it was away.
            for (AppData.OfflineFile f : offlineFilesFor(me)) {
                if (f.time != null && !f.offered) {
                    offer(f);
                }
            }
            return result;
        }
        if ("start_receive".equals(name) || "receive_complete".equals(name) || "cancel".equals(name)) {
            AppData.OfflineFile f = null;
            for (String key : new String[] {op.getChildText("path"), op.getChildText("ftp_name")}) {
                for (AppData.OfflineFile each : offlineFilesFor(me)) {
                    if (f == null && key != null && (key.equals(each.path) || key.equals(each.ftpName))) {
                        f = each;
                    }
                }
            }
            if (f == null) {
                return plainError(iq, "cancel", "item-not-found");
            }
            if ("start_receive".equals(name)) {
                f.receiving = true;
            } else {
                offlineFiles.remove(f);
                if ("receive_complete".equals(name)) {
                    deleteFromFileServer(f.path);
                }
            }
            return result;
        }
        return plainError(iq, "modify", "bad-request");
    }

    private AppData.OfflineFile find(String from, String to, String path) {
        for (AppData.OfflineFile f : offlineFiles) {
            if (f.fromJid.equals(from) && f.toJid.equals(to) && path.equals(f.path)) {
                return f;
            }
        }
        return null;
    }

    /** Offers the file to the receiver's connections: an offline_file_info set. */
    private void offer(AppData.OfflineFile f) {
        XmlElement iq = new XmlElement("iq");
        iq.setAttribute("type", "set");
        iq.setAttribute("id", "offline" + System.nanoTime());
        XmlElement info = iq.addChild("offline_file", OFFLINE_NS).addChild("offline_file_info");
        info.addTextChild("error_code", "0");
        AppServer.text(info, "saved_time", f.time);
        AppServer.text(info, "ip", app.ftpIp);
        AppServer.text(info, "port", app.ftpPort);
        AppServer.text(info, "user", app.ftpUser);
        AppServer.text(info, "pwd", app.ftpPassword);
        info.addTextChild("toJid", f.toJid);
        info.addTextChild("fromJid", f.fromJid);
        AppServer.text(info, "time", f.time);
        info.addTextChild("path", f.path);
        AppServer.text(info, "name", f.name);
        AppServer.text(info, "size", f.size);
        AppServer.text(info, "ftp_name", f.ftpName);
        f.offered = app.server.sendTo(f.toJid, iq);
    }

    /** An error with no child (see above). */
    private static XmlElement plainError(XmlElement iq, String type, String condition) {
        XmlElement error = XmppStubServer.error(iq, type, condition);
        error.removeChildren("offline_file", null);
        return error;
    }

    /** Removes a file of the file server (a path below its root), when the server has a root. */
    void deleteFromFileServer(String path) {
        File file = fileOnServer(path);
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    private File fileOnServer(String path) {
        if (app.ftpRoot == null || AppServer.isEmpty(path)) {
            return null;
        }
        File file = new File(app.ftpRoot, path.startsWith("/") ? path.substring(1) : path);
        try {
            String root = app.ftpRoot.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(root) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- online transfers

    /** A cancel whose receiver is not a connected full JID: to the receiver's connections. */
    private XmlElement cancel(ClientSession session, XmlElement iq) {
        String to = iq.getAttribute("to");
        if (to == null || !app.isLocalUser(to) || app.server.getSessions(to).isEmpty()) {
            return XmppStubServer.error(iq, "cancel", "recipient-unavailable");
        }
        for (ClientSession target : app.server.getSessions(to)) {
            XmlElement routed = iq.copy();
            routed.setAttribute("to", target.getFullJid());
            target.send(routed);
        }
        return XmppStubServer.result(iq);
    }

    // ---------------------------------------------------------------- voice messages

    /**
     * Stores each file of a VoiceInfo with Data (Base64 text, kept as it is: the receiver decodes
     * it) under offlineMessage/<receiver>/ on the file server and puts its path in a FileURL in
     * place of the Data. Needs the file server's root; without one the message stays as it is.
     */
    private void storeVoice(XmlElement message) {
        XmlElement voice = message.getChild("VoiceInfo", VOICE_NS);
        String to = message.getAttribute("to");
        if (voice == null || voice.getChild("Data") == null || app.ftpRoot == null || to == null) {
            return;
        }
        String folder = MESSAGE_FOLDER + "/" + Jid.bare(to);
        List<XmlElement> children = voice.getChildren();
        String name = null;
        for (XmlElement child : children) {
            voice.removeChild(child);
        }
        for (XmlElement child : children) {
            if ("FileName".equals(child.getName())) {
                name = child.getText();
                voice.addChild(child);
            } else if ("Data".equals(child.getName())) {
                String path = write(folder, name == null ? "voice" : name, child.getText());
                if (path != null) {
                    voice.addChild("FileURL").setText(path);
                } else {
                    voice.addChild(child);
                }
            } else {
                voice.addChild(child);
            }
        }
    }

    /** Writes the text to a new file of the folder; returns its path on the file server, or null. */
    private String write(String folder, String name, String text) {
        String safe = new File(name).getName();
        File dir = new File(app.ftpRoot, folder);
        dir.mkdirs();
        File file = new File(dir, safe);
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, n + "_" + safe);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.trim().getBytes(Charset.forName("US-ASCII")));
            return folder + "/" + file.getName();
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
