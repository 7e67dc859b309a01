/*
 * Drives the app's system message list and bulk deletion of messages against stub chat and file
 * servers. A second connection, logged in as bob, acts as the other party. Each test logs a fresh
 * account into the app, and bob sends group invitations, a group join request or an offline file
 * notice as raw protocol packets. The test then opens the Messages tab's system messages entry and
 * acts on its rows. Packets arrive on other threads, so the helpers poll list contents with
 * AppDriver.waitUntil instead of sleeping. setUp starts the servers and bob's connection before
 * every test, and tearDown closes that connection before stopping the servers.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.SuperviseMsgActivity;
import com.bw.asmack.im.ui.SystemMsgListActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatPeer;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The system messages list (invitations, join requests, offline files) and deleting messages in bulk. */
@RunWith(RobolectricTestRunner.class)
public class MessageSystemTest {

    private StubServers servers;
    /**
     * Bob's own protocol connection, separate from the app under test; it sends the invitations,
     * notices and IQ requests, and its listeners and collectors observe what the app sends back.
     */
    private XMPPConnection bob;
    /**
     * Set only by login; chats(), position checks and every helper that reads the Messages list
     * dereference it, so each test must call login first.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        servers.addAccount("bob", "secret");
        // Bob is online before any test body runs, so every test can send from him straight away.
        bob = Peer.login(servers, "bob", "secret", "desk");
    }

    @After
    public void tearDown() {
        // The connection is closed while the servers still run, before they are stopped.
        Peer.disconnect(bob);
        servers.stop();
    }

    @Test
    public void systemMessagesAreListedAndDeletedTogether() throws Exception {
        login("sue");
        // The returned value is the room address that invite puts in the groupJid attribute, and
        // that the stub MUC service later looks rooms up by.
        String team = servers.app.createGroup("team", "Team", "bob");
        invite("sue", team, "Team");
        // Waiting until the first invitation is counted before sending the file notice fixes their
        // order, so the newer file notice lands at row 0 and the invitation at row 1.
        awaitSystemMessages(1);
        offerOfflineFile("sue", "notes.txt");
        Activity system = openSystemMessages(2);
        ListView rows = (ListView) system.findViewById(R.id.lv_msg_list);
        // Rows are newest first. getView is passed no recycled view, so each call builds a fresh
        // row from the adapter's current data.
        assertEquals("离线文件", ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.system_name_value));
        assertEquals("入群邀请", ChatScreens.text(rows.getAdapter().getView(1, null, rows), R.id.system_name_value));
        assertEquals("bob邀请您加入群“Team”", ChatScreens.text(rows.getAdapter().getView(1, null, rows), R.id.text_value));

        // options -> delete: select-all ticked as the screen comes up, before its rows are read,
        // selects nothing; ticked again once they are shown, all rows are checked and deleted
        // after the confirmation
        system.findViewById(R.id.btn_option).performClick();
        // The popup's delete entry starts the selection screen; the test takes that started intent
        // and builds the activity itself in the next step.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_del_msg).performClick();
        // The activity is driven only to resume, so select-all can be ticked before visible()
        // attaches it and its rows are loaded.
        ActivityController<SuperviseMsgActivity> opening = Robolectric.buildActivity(SuperviseMsgActivity.class,
                shadowOf(system).getNextStartedActivity()).create().start().resume();
        CheckBox all = (CheckBox) opening.get().findViewById(R.id.super_btn_option);
        all.setChecked(true);
        SuperviseMsgActivity supervise = opening.visible().get();
        final ListView selectable = (ListView) supervise.findViewById(R.id.lv_listview);
        // Two rows are expected: the offline file notice and the invitation.
        AppDriver.waitUntil("messages to select", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selectable.getAdapter() != null && selectable.getAdapter().getCount() == 2;
            }
        });
        // CompoundButton.setChecked only notifies its listener when the state changes, so the box
        // is unticked first; the second tick then fires with both rows present.
        all.setChecked(false);
        all.setChecked(true);
        supervise.findViewById(R.id.del_msg_btn).performClick();
        // The confirmation dialog's OK button performs the deletion; right after it, the selection
        // screen must be finishing.
        pressDialogButton("确定");
        assertTrue(supervise.isFinishing());

        // Pausing and resuming the list screen makes it read its rows again after the deletion.
        // The same ListView is then polled until its adapter reports zero rows.
        AppDriver.controller(system).pause().resume();
        final ListView remaining = rows;
        AppDriver.waitUntil("the list emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return remaining.getAdapter().getCount() == 0;
            }
        });
        // With no rows left, the delete option only shows a toast; the activity chooseOption
        // returns is not used here.
        chooseOption(system, R.id.ll_del_msg);
        assertEquals("没有消息", ShadowToast.getTextOfLatestToast());
        // The main screen is resumed so its chat list is rebuilt, and the system messages entry
        // disappears once nothing is left in it.
        AppDriver.controller(main).pause().resume();
        AppDriver.waitUntil("the system entry gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(chats(), "系统消息") < 0;
            }
        });
    }

    @Test
    public void invitationsAreAcceptedOrRefused() throws Exception {
        login("sam");
        final String team = servers.app.createGroup("team", "Team", "bob");
        String club = servers.app.createGroup("club", "Club", "bob");
        // A null filter makes the collector take every packet bob receives from now on. It is
        // created before the invitations go out, so the later refusal cannot slip past it.
        final PacketCollector refusals = bob.createPacketCollector(null);
        invite("sam", team, "Team");
        // As in the first test, waiting here fixes the order: Club, sent second, becomes row 0 and
        // Team row 1.
        awaitSystemMessages(1);
        invite("sam", club, "Club");
        final ListView rows = (ListView) openSystemMessages(2).findViewById(R.id.lv_msg_list);

        // the newest first: Club is refused, Team accepted
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_system_messages_refuse).performClick();
        // Accepting Team must make the account a member of that room in the stub MUC service,
        // which the next wait polls.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_system_messages_accept).performClick();
        AppDriver.waitUntil("sam in Team", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "member".equals(servers.xmpp.getMucService().getRoom(team).getAffiliation("sam@acro.local"));
            }
        });
        // Checked only after Team's membership has appeared, so the accept on the other row has
        // already been handled by then.
        assertNotEquals("member", servers.xmpp.getMucService().getRoom(club).getAffiliation("sam@acro.local"));
        // pollResult returns null when nothing is queued, which fails the instanceof check. Each
        // poll consumes one packet, so unrelated packets are dropped and polling goes on until the
        // refusal arrives.
        AppDriver.waitUntil("bob told of the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object packet = refusals.pollResult();
                // The refusal must carry the refuse namespace and name the refused room, whose
                // address starts with "club@".
                return packet instanceof Message && ((Message) packet).toXML().contains("acroUC:group:invite_refuse")
                        && ((Message) packet).toXML().contains("club@");
            }
        });
        // Each row's result text must change once it has been answered: row 0 to refused and row 1
        // to accepted.
        AppDriver.waitUntil("the rows answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已拒绝".equals(ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.tv_system_messages_result))
                        && "已接受".equals(ChatScreens.text(rows.getAdapter().getView(1, null, rows), R.id.tv_system_messages_result));
            }
        });
        // An answered row hides its accept button, so the same invitation cannot be accepted
        // twice.
        assertEquals(View.GONE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_system_messages_accept).getVisibility());
    }

    @Test
    public void joinRequestAcceptedInvitesTheApplicant() throws Exception {
        login("sid");
        // Unlike the other tests, the app's account sid is passed here, so the join request comes
        // to the app and bob is the applicant.
        final String team = servers.app.createGroup("team", "Team", "sid");
        final List<String> invitations = new ArrayList<String>();
        // The listener runs on bob's connection thread while the test thread polls, so both sides
        // lock the list. Each entry is the room and the reason joined by one space.
        MultiUserChat.addInvitationListener(bob, new InvitationListener() {
            @Override
            public void invitationReceived(org.jivesoftware.smack.Connection conn, String room, String inviter,
                    String reason, String password, Message message) {
                synchronized (invitations) {
                    invitations.add(room + " " + reason);
                }
            }
        });
        // The request names the room by the id the stub app server keeps for it, not by its
        // address. A null "to" sends the IQ to bob's own server, and sendSet requires a result
        // reply.
        sendSet(bob, null, "<GroupService xmlns='com:group:service'><Group_Register RoomID='"
                + servers.app.getRoomId(team) + "'/></GroupService>");
        ListView rows = (ListView) openSystemMessages(1).findViewById(R.id.lv_msg_list);
        assertEquals("入群申请", ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.system_name_value));

        // Accepting the request makes the app invite bob into the room; the invitation's reason is
        // the fixed text that the wait below matches.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_system_messages_accept).performClick();
        AppDriver.waitUntil("bob invited", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (invitations) {
                    return invitations.contains(team + " 同意加入");
                }
            }
        });
    }

    @Test
    public void chatsAreDeletedTogetherFromTheMainScreen() throws Exception {
        login("sol");
        servers.addAccount("carol", "secret");
        ChatPeer carol = ChatPeer.login(servers, "carol", "secret");
        // A separate bob connection sends this chat; the setUp connection is kept for raw packets.
        ChatPeer.login(servers, "bob", "secret").send("sol@acro.local", "hello from bob");
        carol.send("sol@acro.local", "hello from carol");
        // Both chats must be in the Messages list before the delete screen is opened, or it would
        // list fewer rows.
        AppDriver.waitUntil("both chats listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(chats(), "bob") >= 0 && position(chats(), "carol") >= 0;
            }
        });

        CityTabs.open(main, "消息");
        main.findViewById(R.id.btn_option).performClick();
        PopupWindow options = shadowOf(AppDriver.app()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.ll_del_msg).performClick();
        SuperviseMsgActivity supervise = (SuperviseMsgActivity) AppDriver.next(main);
        final ListView selectable = (ListView) supervise.findViewById(R.id.lv_listview);
        // Three rows are expected: the two new chats and one more entry the fresh account already
        // has.
        AppDriver.waitUntil("chats to select", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return selectable.getAdapter() != null && selectable.getAdapter().getCount() == 3;
            }
        });
        // Searches by display name, because the order of the rows is not fixed; bobRow stays -1 if
        // no row matches, and with several matches the last one wins.
        int bobRow = -1;
        for (int i = 0; i < selectable.getCount(); i++) {
            if ("bob".equals(ChatScreens.text(selectable.getAdapter().getView(i, null, selectable), R.id.del_name_value))) {
                bobRow = i;
            }
        }
        // Only bob's row is ticked before deleting, so carol's chat must survive.
        selectable.getAdapter().getView(bobRow, null, selectable).findViewById(R.id.del_center_text).performClick();
        supervise.findViewById(R.id.del_msg_btn).performClick();
        pressDialogButton("确定");

        // Resuming the main screen rebuilds its chat list after the deletion.
        AppDriver.controller(main).pause().resume();
        AppDriver.waitUntil("bob's chat gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(chats(), "bob") < 0;
            }
        });
        assertTrue(position(chats(), "carol") >= 0);
        // The deletion also removes bob's stored messages, while carol's single message stays in
        // storage.
        assertTrue(MessageDao.getInstance().getMessages("bob@acro.local", "18").isEmpty());
        assertEquals(1, MessageDao.getInstance().getMessages("carol@acro.local", "18").size());
        carol.close();
    }

    @Test
    public void prettyPrintedInvitationIsListedAndLaterChatsStillArrive() throws Exception {
        login("sky");
        String team = servers.app.createGroup("team", "Team", "bob");
        // Whitespace between the extension's tags must not stop the invitation from being
        // recognised.
        invite("sky", team, "Team", "\n  ");
        // A plain chat sent right after that invitation must still reach the chat list, which
        // shows the connection keeps delivering after parsing it.
        bob.sendPacket(ChatPeer.chat("sky@acro.local", "see you in Team"));
        ListView rows = (ListView) openSystemMessages(1).findViewById(R.id.lv_msg_list);
        assertEquals("bob邀请您加入群“Team”", ChatScreens.text(rows.getAdapter().getView(0, null, rows), R.id.text_value));
        AppDriver.waitUntil("bob's chat listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return position(chats(), "bob") >= 0;
            }
        });
    }

    private void login(String user) {
        servers.addAccount(user, "secret");
        // Replaces main, which every later list helper reads.
        main = AppDriver.login(servers, user, "secret");
    }

    private ListView chats() {
        return (ListView) main.findViewById(R.id.lv_message_list);
    }

    /**
     * Scans rows in adapter order and returns the first whose name_value text equals the name, or
     * -1 when none does. Callers use a result of -1 or below to mean the entry is absent.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(ChatScreens.text(list.getAdapter().getView(i, null, list), R.id.name_value))) {
                return i;
            }
        }
        return -1;
    }

    /** Bob's client invites the user into one of bob's groups, as the app's invite does. */
    private void invite(String user, String room, String name) {
        // An empty spacing gives the compact form, with no whitespace between the tags.
        invite(user, room, name, "");
    }

    /** The same, with this whitespace between the extension's tags (pretty-printed XML). */
    private void invite(String user, String room, String name, String space) {
        // A normal-type message addressed to the account's bare address. Its body is fixed text,
        // and the app acts on the GroupService extension.
        Message message = new Message(user + "@acro.local", Message.Type.normal);
        message.setBody("UC群邀请");
        final String ext = "<GroupService xmlns=\"acroUC:group:invite\">" + space + "<Group_invite groupJid=\"" + room
                + "\" groupName=\"" + name + "\"/>" + space + "</GroupService>";
        // toXML returns the prebuilt string, so the space argument is sent exactly as given and is
        // not reformatted.
        message.addExtension(new org.jivesoftware.smack.packet.PacketExtension() {
            @Override
            public String getElementName() {
                return "GroupService";
            }

            @Override
            public String getNamespace() {
                return "acroUC:group:invite";
            }

            @Override
            public String toXML() {
                return ext;
            }
        });
        bob.sendPacket(message);
    }

    /** Bob's client has put a file on the file server for the user and tells the server it is there. */
    private void offerOfflineFile(String user, String name) throws Exception {
        // The file is written under the stub FTP server's root at the same relative path the
        // notice reports, so the app can fetch it from there.
        String path = "offlineFile/20240501100000_bob/" + name;
        File stored = new File(servers.ftp.getRoot(), path);
        stored.getParentFile().mkdirs();
        // The content is 7 bytes in UTF-8 ("minutes", 7 ASCII characters), which matches the size
        // 7 sent in the notice.
        Files.write(stored.toPath(), "minutes".getBytes("UTF-8"));
        sendSet(bob, null, "<offline_file xmlns='com.file.offline'><upload_complete><path>" + path
                + "</path><toJid>" + user + "@acro.local</toJid><name>" + name + "</name><size>7</size><ftp_name>"
                + name + "</ftp_name></upload_complete></offline_file>");
    }

    /** Waits until the Messages tab's system messages entry counts this many unread messages. */
    private void awaitSystemMessages(final int count) {
        // The unread badge of the system messages entry is compared as text; with count 2 it must
        // read "2", and a missing entry keeps the wait polling.
        AppDriver.waitUntil(count + " system messages listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int at = position(chats(), "系统消息");
                return at >= 0 && String.valueOf(count).equals(
                        ChatScreens.text(chats().getAdapter().getView(at, null, chats()), R.id.new_msg_view));
            }
        });
    }

    /** Opens the Messages tab's system messages entry once it counts this many unread messages. */
    private Activity openSystemMessages(final int count) {
        // The entry's click is only made once the badge shows the count, so the screen opens with
        // every message already stored.
        awaitSystemMessages(count);
        int at = position(chats(), "系统消息");
        // Performs the list's item click on the entry's row with its position as both position and
        // id; the row may have moved, so it is looked up again.
        chats().performItemClick(chats().getAdapter().getView(at, null, chats()), at, at);
        // AppDriver.next returns the activity the main screen started for that click, which must
        // be the system message list.
        final Activity system = AppDriver.next(main);
        assertTrue(system instanceof SystemMsgListActivity);
        // Its rows load after the screen opens, so the wait ends only once the adapter exists and
        // holds exactly count rows.
        AppDriver.waitUntil(count + " system messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView rows = (ListView) system.findViewById(R.id.lv_msg_list);
                return rows.getAdapter() != null && rows.getAdapter().getCount() == count;
            }
        });
        return system;
    }

    /** Taps the screen's options button and an entry of its popup; the screen it opens, if any. */
    private static Activity chooseOption(Activity screen, int entry) {
        // The popup is taken from the application's shadow as the one shown last, so it is the one
        // this click opened.
        screen.findViewById(R.id.btn_option).performClick();
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(entry).performClick();
        return AppDriver.next(screen);
    }

    /** Presses the button with this text on the dialog shown last. */
    private static void pressDialogButton(String text) {
        // The dialog shown last is searched, so this must be called straight after the action that
        // shows it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        button.performClick();
    }

    /**
     * A depth-first search over the view tree in child order that returns the first Button whose
     * text has the same characters; it returns null if none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sendSet(XMPPConnection from, String to, final String child) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return child;
            }
        };
        iq.setTo(to);
        iq.setType(IQ.Type.SET);
        // The collector is created before the IQ is sent, so a reply that comes back at once is
        // not missed. It only matches replies that carry this IQ's packet id.
        PacketCollector collector = from.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        from.sendPacket(iq);
        // Waits up to 5000 ms for the reply; the assertion below then requires a result type, not
        // an error.
        IQ reply = (IQ) collector.nextResult(5000);
        // Cancelling unregisters the collector from the connection, so it stops queuing packets
        // after the reply.
        collector.cancel();
        assertEquals(IQ.Type.RESULT, reply.getType());
    }
}
