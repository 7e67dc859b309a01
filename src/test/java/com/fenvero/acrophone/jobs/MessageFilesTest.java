/*
 * Runs the app's file flows against stub XMPP and FTP servers. For online files, bob logs in on a
 * separate plain Smack connection and sends with Smack's file transfer over in-band bytestreams.
 * The app's chat row then offers accept or refuse, and the tests check the row's status text, the
 * saved file, the message store and the sender's transfer status. For offline files, the app
 * uploads a picked file to the FTP server and the stub records an offer for the receiver. In the
 * other direction, bob's upload_complete IQ makes the server offer a file, which the app accepts
 * or refuses from its system messages. Before each test setUp starts the servers, restricts
 * transfers to in-band bytestreams and registers bob.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.im.ui.FileListActivity;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.message.util.MessageConstant;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.ChatFileActivity;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServers;
import stubserver.xmpp.ClientSession;
import stubserver.xmpp.IqHandler;
import stubserver.xmpp.XmlElement;
import stubserver.xmpp.XmppStubServer;

/**
 * Files. Online files come from another user's plain XMPP client (XEP-0096, in-band
 * bytestreams); offline files go over the file server and are offered in the system messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFilesTest {

    private StubServers servers;
    /**
     * Set by each test right after login. openSystemMessages reads it, so it may only be called
     * after login.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // A static switch on Smack's negotiator that limits transfers to in-band bytestreams. Both
        // clients then carry the bytes over the XMPP stream itself.
        FileTransferNegotiator.IBB_ONLY = true;
        servers.addAccount("bob", "secret");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void onlineFileIsReceivedAndListedInTheChatFiles() throws Exception {
        servers.addAccount("amy", "secret");
        main = AppDriver.login(servers, "amy", "secret");
        // Bob's own plain client with resource desk, separate from the app under test.
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "desk");
        // sendFile returns at once and the transfer continues in the background while the test
        // drives the app.
        final OutgoingFileTransfer transfer = sendOnline(bob, "amy", "report.txt", "quarterly numbers");

        final SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);
        // The row shows 未接收 until the user answers the accept dialog.
        assertEquals("未接收", fileStatus(chat));
        ChatScreens.row(chat, 0).findViewById(R.id.tv_message_content_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row and the sender's side are checked together. The row can change before Smack has
        // marked the outgoing transfer done.
        AppDriver.waitUntil("the file received", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已接收".equals(fileStatus(chat)) && transfer.isDone();
            }
        });
        assertEquals(FileTransfer.Status.complete, transfer.getStatus());
        // The file is saved under its offered name in MessageConstant.FILE_DIR.
        File received = new File(MessageConstant.FILE_DIR, "report.txt");
        assertEquals("quarterly numbers", new String(Files.readAllBytes(received.toPath()), "UTF-8"));
        // The message store keeps the file message under bob's bare JID, with receive_success as
        // its status.
        assertEquals("receive_success", MessageDao.getInstance().getFileMessages("bob@acro.local").get(0).getSendStatus());

        // chat settings -> local files: the file is listed and opens in a viewer
        chat.findViewById(R.id.btn_chat_setting).performClick();
        // next builds the activity that the chat screen started.
        Activity settings = AppDriver.next(chat);
        settings.findViewById(R.id.find_local_files).performClick();
        Activity files = AppDriver.next(settings);
        assertTrue(files instanceof ChatFileActivity);
        ListView list = (ListView) files.findViewById(R.id.chat_file_list);
        assertEquals(1, list.getCount());
        // Row 0 is built through the adapter, so its text can be read without a layout pass.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("report.txt", ((android.widget.TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent viewer = shadowOf(files).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The viewer is asked to show the received file by its file URI.
        assertEquals(Uri.fromFile(received), viewer.getData());
    }

    @Test
    public void refusedOnlineFileIsRefusedToTheSender() throws Exception {
        servers.addAccount("ann", "secret");
        main = AppDriver.login(servers, "ann", "secret");
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "desk");
        final OutgoingFileTransfer transfer = sendOnline(bob, "ann", "secret.txt", "not for you");

        final SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);
        ChatScreens.row(chat, 0).findViewById(R.id.tv_message_content_ll).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The refusal reaches bob's client, which ends the transfer with status refused.
        AppDriver.waitUntil("the sender told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return transfer.isDone();
            }
        });
        assertEquals(FileTransfer.Status.refused, transfer.getStatus());
        // The app confirms the refusal with this toast. The row's text is updated separately.
        assertEquals(main.getString(R.string.file_reject_receive), ShadowToast.getTextOfLatestToast());
        AppDriver.waitUntil("the row refreshed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已拒绝".equals(fileStatus(chat));
            }
        });
        // Nothing is written for a refused file.
        assertFalse(new File(MessageConstant.FILE_DIR, "secret.txt").exists());
    }

    @Test
    public void onlineFileCancelledBySenderShowsCancelled() throws Exception {
        servers.addAccount("ada", "secret");
        main = AppDriver.login(servers, "ada", "secret");
        // A second login as bob whose chat messages are used at the end. The plain connection
        // below carries the transfer.
        ChatPeer chatBob = ChatPeer.login(servers, "bob", "secret");
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "desk");
        OutgoingFileTransfer transfer = sendOnline(bob, "ada", "draft.txt", "first draft");
        final SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);

        // a cancel of a stream the app does not know changes nothing and keeps the connection
        sendSet(bob, "ada@acro.local", "<FileSendCancel xmlns='onlinefile.cancel.uc' sid='unknown-stream'/>");
        // The real cancel names the transfer's own stream id. sendSet fails the test unless each
        // cancel IQ gets a result.
        sendSet(bob, "ada@acro.local", "<FileSendCancel xmlns='onlinefile.cancel.uc' sid='" + transfer.getStreamID() + "'/>");
        AppDriver.waitUntil("the row shows the cancel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "对方已取消".equals(fileStatus(chat));
            }
        });
        // The store keeps the status text receive_cancle for a file the sender cancelled.
        assertEquals("receive_cancle", MessageDao.getInstance().getFileMessages("bob@acro.local").get(0).getSendStatus());
        chatBob.send("ada@acro.local", "never mind");
        // A plain message arriving as the second row shows the app still receives after both
        // cancels.
        ChatScreens.awaitRows(chat, 2);
    }

    @Test
    public void offlineFileIsUploadedForTheReceiver() throws Exception {
        // The third argument grants rights_sendofflinefile. The test without the right registers
        // its user without it.
        servers.addAccount("ava", "secret", "rights_sendofflinefile");
        main = AppDriver.login(servers, "ava", "secret");
        ChatPeer bob = ChatPeer.login(servers, "bob", "secret");
        // Bob writes first so the chat has a row to wait for before the file row.
        bob.send("ava@acro.local", "send me the plan");
        final SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);

        pickFile(chat, "plan.txt", "step one, step two");
        // the upload's "done" broadcast marks the row sent; the upload thread tells the server (upload_complete) after it
        AppDriver.waitUntil("the row sent and the server told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已发送".equals(fileStatus(chat)) && !servers.app.getOfflineFiles("bob").isEmpty();
            }
        });
        // Exactly one offer is recorded for bob, sent from ava's bare JID.
        List<stubserver.xmpp.app.AppData.OfflineFile> offers = servers.app.getOfflineFiles("bob");
        assertEquals(1, offers.size());
        assertEquals("ava@acro.local", offers.get(0).getFromJid());
        // Only the .txt ending is checked, so the test does not depend on the name the upload is
        // stored under.
        assertTrue(offers.get(0).getName().endsWith(".txt"));
        // The offer's path is relative to the stub FTP root. Reading the stored file there checks
        // the uploaded bytes.
        File stored = new File(servers.ftp.getRoot(), offers.get(0).getPath());
        assertEquals("step one, step two", new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
        // The sender's copy of the file message ends with status success.
        assertEquals("success", MessageDao.getInstance().getFileMessages("bob@acro.local").get(0).getSendStatus());
    }

    @Test
    public void offlineFileIsUploadedWhenTheServerPrettyPrintsItsReply() throws Exception {
        servers.addAccount("abi", "secret", "rights_sendofflinefile");
        // the file server's account comes back pretty-printed; the other requests get a plain result
        servers.xmpp.registerIqHandler("offline_file", "com.file.offline", new IqHandler() {
            @Override
            public XmlElement handleIq(ClientSession session, XmlElement iq) {
                // Requests without an auth child get an empty result. The auth request gets
                // ftp_info with line breaks and indentation between the elements, which the app's
                // parsing has to tolerate.
                if (iq.getFirstChild().getChild("auth") == null) {
                    return XmppStubServer.result(iq);
                }
                // Host and port point at the stub FTP server, so the upload really lands there.
                return XmlElement.parse("<iq type='result'><offline_file xmlns='com.file.offline'>\n  <ftp_info>\n    <ip>"
                        + servers.ftp.getHost() + "</ip>\n    <port>" + servers.ftp.getPort()
                        + "</port>\n    <user>files</user>\n    <pwd>files</pwd>\n  </ftp_info>\n</offline_file></iq>");
            }
        });
        main = AppDriver.login(servers, "abi", "secret");
        ChatPeer bob = ChatPeer.login(servers, "bob", "secret");
        bob.send("abi@acro.local", "send me the plan");
        final SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);

        pickFile(chat, "plan.txt", "step one, step two");
        AppDriver.waitUntil("the row sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已发送".equals(fileStatus(chat));
            }
        });
        bob.send("abi@acro.local", "got it");
        // Three rows means bob's request, the sent file and bob's reply. The reply arriving shows
        // the app still handles messages after the pretty-printed answer.
        ChatScreens.awaitRows(chat, 3);
    }

    @Test
    public void offlineFileWithoutTheRightIsNotSent() throws Exception {
        servers.addAccount("abe", "secret");
        main = AppDriver.login(servers, "abe", "secret");
        ChatPeer bob = ChatPeer.login(servers, "bob", "secret");
        bob.send("abe@acro.local", "send me the plan");
        SingleChatActivity chat = ChatScreens.open(main, "bob").get();
        ChatScreens.awaitRows(chat, 1);

        pickFile(chat, "plan.txt", "step one, step two");
        // There is no state change to wait for when the send is refused, so the test waits a fixed
        // 500 ms before checking the toast.
        AppDriver.settle(500);
        assertEquals("您暂时没有发送离线文件的权限", ShadowToast.getTextOfLatestToast());
        // The file is refused before anything is stored locally, and no offer reaches the server.
        assertTrue(MessageDao.getInstance().getFileMessages("bob@acro.local").isEmpty());
        assertTrue(servers.app.getOfflineFiles("bob").isEmpty());
    }

    @Test
    public void offlineFileIsAcceptedInTheSystemMessages() throws Exception {
        servers.addAccount("ali", "secret");
        main = AppDriver.login(servers, "ali", "secret");
        // The offer exists on the server before the system messages are opened, so the list shows
        // it as its only row.
        offerOfflineFile("ali", "notes.txt", "minutes of the meeting");

        final ListView rows = openSystemMessages();
        View row = rows.getAdapter().getView(0, null, rows);
        // The offer names the sender, the file and a prompt to view it.
        assertEquals("bob给您发送了离线文件“notes.txt”点击查看", ChatScreens.text(row, R.id.text_value));
        row.findViewById(R.id.btn_system_messages_accept).performClick();
        AppDriver.waitUntil("the file downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row's text changes in place, so each poll builds the row anew through the
                // adapter.
                return "下载完成,点击查看\"notes.txt\"".equals(
                        ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.text_value));
            }
        });
        // Accepted offline files are downloaded into Util.PATH under their offered name.
        File received = new File(Util.PATH, "notes.txt");
        assertEquals("minutes of the meeting", new String(Files.readAllBytes(received.toPath()), "UTF-8"));
        AppDriver.waitUntil("the server told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server drops its offer once the app reports the download.
                return servers.app.getOfflineFiles("ali").isEmpty();
            }
        });
    }

    @Test
    public void refusedOfflineFileIsDroppedByTheServer() throws Exception {
        servers.addAccount("ari", "secret");
        main = AppDriver.login(servers, "ari", "secret");
        offerOfflineFile("ari", "memo.txt", "minutes of the meeting");

        final ListView rows = openSystemMessages();
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_system_messages_refuse).performClick();
        AppDriver.waitUntil("the server told", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Refusing also removes the offer on the server, with no download.
                return servers.app.getOfflineFiles("ari").isEmpty();
            }
        });
        AppDriver.waitUntil("the row refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "\"memo.txt\"已经被拒绝！".equals(
                        ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.text_value));
            }
        });
        // Nothing is downloaded for a refused offline file.
        assertFalse(new File(Util.PATH, "memo.txt").exists());
    }

    @Test
    public void fileListSendsToAPeerMissingFromTheContactTable() throws Exception {
        servers.addAccount("abby", "secret");
        // Puts bob on abby's roster on the stub server, so the app sees bob's presence, which the
        // wait below needs.
        servers.xmpp.subscribe("abby", "bob", true);
        main = AppDriver.login(servers, "abby", "secret");
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "desk");
        // A CopyOnWriteArrayList, because Smack calls the listener on its own thread while the
        // test thread polls the list.
        final List<FileTransferRequest> offers = new CopyOnWriteArrayList<FileTransferRequest>();
        new FileTransferManager(bob).addFileTransferListener(new FileTransferListener() {
            @Override
            public void fileTransferRequest(FileTransferRequest request) {
                offers.add(request);
            }
        });
        AppDriver.waitUntil("bob online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The send needs bob to be available, and bob's presence reaches the app only
                // after his login.
                return ConnectionUtils.getConnection().getRoster().getPresence("bob@acro.local").isAvailable();
            }
        });
        File sd = Environment.getExternalStorageDirectory();
        sd.mkdirs();
        // The file is written at the root of external storage, where the file list is expected to
        // show it.
        Files.write(new File(sd, "agenda.txt").toPath(), "items".getBytes("UTF-8"));
        // The jid, fromjid and personname extras name bob as the peer.
        Activity files = AppDriver.open(new Intent(AppDriver.app(), FileListActivity.class).putExtra("jid", "bob@acro.local")
                .putExtra("fromjid", "bob@acro.local").putExtra("personname", "bob"));
        ListView list = (ListView) files.findViewById(R.id.fileListView);
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is a map whose filename key holds the shown name. Only the item named
            // agenda.txt is clicked.
            if ("agenda.txt".equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("filename"))) {
                list.performItemClick(null, i, 0);
            }
        }
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The offer reaches bob's listener asynchronously after the confirm.
        AppDriver.waitUntil("bob offered the file", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !offers.isEmpty();
            }
        });
        assertEquals("agenda.txt", offers.get(0).getFileName());
    }

    /** Bob's client offers a file to the user's app (XEP-0096). */
    private OutgoingFileTransfer sendOnline(XMPPConnection bob, String to, String name, String text) throws Exception {
        // A fresh temporary directory, so the file name is free and nothing from earlier tests
        // interferes.
        File dir = Files.createTempDirectory("bob").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        OutgoingFileTransfer transfer = new FileTransferManager(bob)
                .createOutgoingFileTransfer(Peer.appJid(servers, to));
        transfer.sendFile(file, "file");
        return transfer;
    }

    /** The status text of the file row (the newest row of the chat). */
    private static String fileStatus(Activity chat) {
        // Index -1 picks the newest row, which in these tests is the file row.
        return ChatScreens.text(ChatScreens.row(chat, -1), R.id.tv_message_file_status);
    }

    /** More -> file, a file manager returns the file, and the first choice (offline file) is taken. */
    private static void pickFile(Activity chat, String name, String text) throws Exception {
        chat.findViewById(R.id.btn_chat_add).performClick();
        chat.findViewById(R.id.tv_file).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        // The chat asks for a file through a chooser. The test answers as the file manager would,
        // with the file's URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File dir = Files.createTempDirectory("sd").toFile();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 0 of the dialog that follows is the offline file choice.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
    }

    /** Bob's client has put a file on the file server for the user and tells the server it is there. */
    private void offerOfflineFile(String to, String name, String text) throws Exception {
        // The path the offer names is relative to the FTP root. The file is written there first so
        // the app's download can find it.
        String path = "offlineFile/20240501100000_bob/" + name;
        File stored = new File(servers.ftp.getRoot(), path);
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), text.getBytes("UTF-8"));
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "desk");
        // A null recipient sends the IQ to the server itself, which records the offer for the
        // receiver.
        sendSet(bob, null, "<offline_file xmlns='com.file.offline'><upload_complete><path>" + path
                + "</path><toJid>" + to + "@acro.local</toJid><name>" + name + "</name><size>" + stored.length()
                + "</size><ftp_name>" + name + "</ftp_name></upload_complete></offline_file>");
    }

    /** The Messages tab's system messages entry, opened: its list once it shows one row. */
    private ListView openSystemMessages() {
        final ListView chats = (ListView) main.findViewById(R.id.lv_message_list);
        // A one-element array, so the anonymous Callable can hand back the position it found.
        final int[] position = {-1};
        AppDriver.waitUntil("system messages listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < chats.getCount(); i++) {
                    if ("系统消息".equals(ChatScreens.text(chats.getAdapter().getView(i, null, chats), R.id.name_value))) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // The click uses the position found by the wait. The system messages screen it opens is
        // built with next.
        chats.performItemClick(chats.getAdapter().getView(position[0], null, chats), position[0], position[0]);
        final ListView rows = (ListView) AppDriver.next(main).findViewById(R.id.lv_msg_list);
        AppDriver.waitUntil("the offer listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the screen has loaded its messages.
                return rows.getAdapter() != null && rows.getAdapter().getCount() == 1;
            }
        });
        return rows;
    }

    /** Sends an IQ set with this child from a plain client (to the server when to is null) and waits for its result. */
    private static void sendSet(XMPPConnection from, String to, final String child) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return child;
            }
        };
        // With to null the IQ has no recipient and goes to the server.
        iq.setTo(to);
        iq.setType(IQ.Type.SET);
        // The collector is registered before the send, so a quick reply cannot be missed.
        PacketCollector collector = from.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        from.sendPacket(iq);
        // If no reply comes within 5000 ms, reply is null and the next line throws
        // NullPointerException, failing the test.
        IQ reply = (IQ) collector.nextResult(5000);
        collector.cancel();
        assertEquals(IQ.Type.RESULT, reply.getType());
    }
}
