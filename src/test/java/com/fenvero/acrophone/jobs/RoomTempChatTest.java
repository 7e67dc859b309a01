/*
 * Checks a temporary group chat that alice starts from the contacts tab's options. startWithBob
 * sets up alice's two friends, with bob online through his own connection and carol never logging
 * in, and registers an invitation listener that joins bob into any room he is invited to. The
 * invitation flow then creates the room, and the helper waits until bob's side is joined before
 * returning the chat screen. The tests send and receive through that room, or open the chat
 * settings and read the member grid. bobRoom is the state shared by the listener, the helper and
 * the tests.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.bw.asmack.im.ui.AddChatPeopleActivity;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.UsualGroupChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.room.InviteMemberActivity;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A temporary group chat started from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class RoomTempChatTest {

    private StubServers servers;
    /** Bob's side of the temporary room, once he has accepted the invitation. */
    private final MultiUserChat[] bobRoom = new MultiUserChat[1];

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void chatWithAnOnlineFriend() throws Exception {
        UsualGroupChatActivity chat = startWithBob();
        // The toast confirming that the temporary room was created.
        assertEquals("临时群聊创建成功", ShadowToast.getTextOfLatestToast());
        ((EditText) chat.findViewById(R.id.et_chat_content)).setText("hello all");
        chat.findViewById(R.id.btn_chat_send).performClick();
        AppDriver.waitUntil("bob got the message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes one queued message, and returns null when none is queued.
                Message m = bobRoom[0].pollMessage();
                return m != null && "hello all".equals(m.getBody());
            }
        });
        bobRoom[0].sendMessage("hi alice");
        final ListView messages = (ListView) chat.findViewById(R.id.lv_chat_content_list);
        AppDriver.waitUntil("reply shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // find gives a position of zero or more once a row with that text exists.
                return ContactScreens.find(messages, "hi alice") >= 0;
            }
        });
    }

    @Test
    public void settingsShowTheOtherMembers() throws Exception {
        UsualGroupChatActivity chat = startWithBob();
        chat.findViewById(R.id.btn_chat_setting).performClick();
        AddChatPeopleActivity settings = AppDriver.waitForActivity(chat, AddChatPeopleActivity.class);
        final GridView members = (GridView) settings.findViewById(R.id.person_task);
        AppDriver.waitUntil("members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait covers only the adapter being set, not its row count.
                return members.getAdapter() != null;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_member_name))
                    .getText().toString());
        }
        // Bob and the cell that adds members; not alice herself.
        assertEquals(Arrays.asList("Bob Li", ""), names);
    }

    /**
     * Alice (friends Bob Li, online, and Carol Wu, offline) starts a temporary chat from the
     * contacts tab's options with the only friend she can pick, Bob, who accepts.
     */
    private UsualGroupChatActivity startWithBob() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        String domain = servers.xmpp.getDomain();
        // Adds both friends to alice's contacts under their display names, which the invite list
        // and the settings grid show.
        servers.app.addContact("alice", null, "Bob Li", "bob@" + domain);
        servers.app.addContact("alice", null, "Carol Wu", "carol@" + domain);
        servers.xmpp.subscribe("alice", "bob", true);
        servers.xmpp.subscribe("alice", "carol", true);
        // Only bob logs in, so carol stays offline and cannot be picked.
        XMPPConnection bob = Peer.login(servers, "bob", "secret", "peer");
        // The listener is registered before alice logs in, so the invitation cannot arrive before
        // anyone is listening.
        MultiUserChat.addInvitationListener(bob, new InvitationListener() {
            @Override
            public void invitationReceived(Connection conn, String room, String inviter, String reason,
                    String password, Message message) {
                try {
                    MultiUserChat muc = new MultiUserChat(conn, room);
                    muc.join("bob");
                    bobRoom[0] = muc;
                } catch (Exception e) {
                    // The callback cannot throw checked exceptions, so a failed join is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        });
        MainTab main = AppDriver.login(servers, "alice", "secret");
        ContactScreens.openContactsTab(main);
        // Opens the contacts tab's options and picks the item that creates a temporary chat.
        ContactScreens.mainOption(main, R.id.ll_create_temp_chat);
        InviteMemberActivity invite = AppDriver.waitForActivity(main, InviteMemberActivity.class);
        final ListView contacts = (ListView) invite.findViewById(R.id.lv_listview);
        ContactScreens.awaitRow(contacts, "Bob Li");
        // Only the friend who is online can be picked.
        assertEquals(1, contacts.getAdapter().getCount());
        // Selects the single row, bob, and saves, which creates the room and sends him the
        // invitation.
        ContactScreens.tap(contacts, 0);
        invite.findViewById(R.id.btn_save).performClick();
        UsualGroupChatActivity chat = AppDriver.waitForActivity(invite, UsualGroupChatActivity.class);
        // Returns only after bob has joined, so callers can use bobRoom[0] straight away.
        AppDriver.waitUntil("bob joined", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bobRoom[0] != null;
            }
        });
        return chat;
    }
}
