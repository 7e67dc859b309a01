package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.ui.contacts.ContactsFragment;
import com.fenvero.acrophone.ui.message.GroupRoomListActivity;
import com.fenvero.acrophone.ui.room.RoomListActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** J29: a persistent group chat with @-mentions. */
@RunWith(RobolectricTestRunner.class)
public class RoomGroupChatTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void mentionAndBeMentionedInARoom() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        String domain = servers.xmpp.getDomain();
        String dev = servers.app.createGroup("dev", "Dev team", "bob", "alice", "carol");
        final MultiUserChat bob = new MultiUserChat(connect("bob"), dev);
        bob.join("bob");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        AppDriver.waitUntil("alice in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bob.getOccupantsCount() == 2;
            }
        });

        // Bob mentions alice: the room's row in the recent chats shows the mention.
        bob.sendMessage("[G@FB]alice@" + domain + "[/G@FE]please review");
        final ListView recent = (ListView) main.findViewById(R.id.lv_message_list);
        AppDriver.waitUntil("mention shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < recent.getAdapter().getCount(); i++) {
                    View row = recent.getAdapter().getView(i, null, recent);
                    if (AppDriver.texts(row).contains("Dev team")) {
                        return row.findViewById(R.id.text_remider).getVisibility() == View.VISIBLE;
                    }
                }
                return false;
            }
        });

        RoomListActivity rooms = openRoomList(main);
        ListView list = (ListView) rooms.findViewById(R.id.lv_room_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.re_item).performClick();
        PersistentGroupChatActivity chat = AppDriver.waitForActivity(rooms, PersistentGroupChatActivity.class);
        EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
        input.append("@");
        GroupRoomListActivity pick = AppDriver.waitForActivity(chat, GroupRoomListActivity.class);
        final ListView members = (ListView) pick.findViewById(R.id.lv_listview);
        AppDriver.waitUntil("members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter() != null && members.getAdapter().getCount() > 0;
            }
        });
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_user_name))
                    .getText().toString());
        }
        // Everyone but alice herself.
        assertEquals(2, names.size());
        assertTrue(names.contains("bob") && names.contains("carol"));
        int row = names.indexOf("bob");
        members.performItemClick(null, row, row);
        returnResult(pick, chat);
        assertEquals("@bob ", input.getText().toString());
        input.append("merged");
        chat.findViewById(R.id.btn_chat_send).performClick();
        AppDriver.waitUntil("bob got the mention", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Message m = bob.pollMessage();
                return m != null && ("[G@FB]bob@" + servers.xmpp.getDomain() + "[/G@FE]merged").equals(m.getBody());
            }
        });
    }

    /** Hands a finished activity's result to the activity that started it for a result. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        AppDriver.settle(100);
    }

    private XMPPConnection connect(String user) throws Exception {
        ConnectionConfiguration cfg = new ConnectionConfiguration("127.0.0.1", servers.xmpp.getPort(), servers.xmpp.getDomain());
        cfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(cfg);
        c.connect();
        c.login(user, "secret", "peer");
        return c;
    }

    private static RoomListActivity openRoomList(MainTab main) {
        ContactsFragment contacts = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) {
                contacts = (ContactsFragment) f;
            }
        }
        contacts.getView().findViewById(R.id.btn_contacts_three_room).performClick();
        return AppDriver.waitForActivity(main, RoomListActivity.class);
    }
}
