/*
 * Checks @-mentions in a persistent room. enterTheRoom builds a three-member group, joins bob as a
 * separate XMPP peer and logs alice in through the app; it fills the shared fields that every
 * helper reads, so it has to run first. A mention travels as a target wrapped in the
 * [G@FB]...[/G@FE] markers: a user's JID names one member, and the room id names everyone. Each
 * test sees a mention arrive in alice's recent chats, then types "@" to open the member picker,
 * sends a reply and checks the marked-up body that bob receives.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.PersistentGroupChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.ChatScreens;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.testing.Rooms;
import com.fenvero.acrophone.ui.message.GroupRoomListActivity;
import com.fenvero.acrophone.ui.room.RoomListActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A persistent group chat with @-mentions. */
@RunWith(RobolectricTestRunner.class)
public class RoomGroupChatTest {

    private StubServers servers;
    /**
     * The XMPP stub's domain, used to build the bare JIDs that appear inside mention markers.
     */
    private String domain;
    /**
     * The room id returned by createGroup in enterTheRoom; it is both the MUC address and the
     * target of a mention of everyone.
     */
    private String dev;
    /** Bob, the room's owner, in the room. */
    private MultiUserChat bob;
    /**
     * alice's main screen, which is set by enterTheRoom and read by awaitMentionShown and by the
     * tests.
     */
    private MainTab main;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        domain = servers.xmpp.getDomain();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void mentionAndBeMentioned() throws Exception {
        enterTheRoom();
        // The marker wraps alice's bare JID, which makes this a mention of alice alone.
        bob.sendMessage("[G@FB]alice@" + domain + "[/G@FE]please review");
        awaitMentionShown();

        PersistentGroupChatActivity chat = Rooms.openRoom(Rooms.openRoomList(main), "Dev team");
        EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
        // The observer count is taken before the picker opens, so it can be compared once the
        // picker is destroyed.
        int observers = XmppEngine.getInstance().getGroupManager().getObserver().countObservers();
        // Typing "@" in the chat input is what opens the member picker.
        input.append("@");
        GroupRoomListActivity pick = AppDriver.waitForActivity(chat, GroupRoomListActivity.class);
        ListView members = awaitMembers(pick);
        List<String> names = names(members);
        // Everyone but alice herself.
        assertEquals(Arrays.asList("bob", "carol"), sorted(names));
        // The position comes from indexOf on the unsorted names, because the click has to hit
        // bob's row in adapter order.
        members.performItemClick(null, names.indexOf("bob"), 0);
        // The picker's result is handed back to the chat, which inserts the chosen name followed
        // by a space.
        Rooms.returnResult(pick, chat);
        assertEquals("@bob ", input.getText().toString());
        // the closed member picker no longer observes the rooms
        AppDriver.controller(pick).pause().stop().destroy();
        assertEquals(observers, XmppEngine.getInstance().getGroupManager().getObserver().countObservers());
        // The input now reads "@bob merged".
        input.append("merged");
        chat.findViewById(R.id.btn_chat_send).performClick();
        // The visible "@bob " is sent as a marker around bob's JID with the trailing space
        // dropped: "@bob merged" becomes "[G@FB]bob@<domain>[/G@FE]merged".
        awaitBobGets("[G@FB]bob@" + domain + "[/G@FE]merged");
    }

    @Test
    public void mentionEveryone() throws Exception {
        enterTheRoom();
        // With the room id inside the markers, this message mentions everyone in the room.
        bob.sendMessage("[G@FB]" + dev + "[/G@FE]standup now");
        awaitMentionShown();

        RoomListActivity rooms = Rooms.openRoomList(main);
        PersistentGroupChatActivity chat = Rooms.openRoom(rooms, "Dev team");
        EditText input = (EditText) chat.findViewById(R.id.et_chat_content);
        input.append("@");
        GroupRoomListActivity pick = AppDriver.waitForActivity(chat, GroupRoomListActivity.class);
        awaitMembers(pick);
        // The select-all control picks every member at once, and the input then shows the label
        // for the whole room instead of a single name.
        pick.findViewById(R.id.select_all).performClick();
        Rooms.returnResult(pick, chat);
        assertEquals("@全部群内人员 ", input.getText().toString());
        // Left as a draft and taken up again, the mention still names the group.
        ChatScreens.leave(AppDriver.controller(chat));
        // Leaving the chat while the input holds text stores it as the room's draft.
        awaitDraft(true);
        // Reopening the room restores the draft into the input, so "coming" is appended after the
        // mention of everyone.
        chat = Rooms.openRoom(rooms, "Dev team");
        input = (EditText) chat.findViewById(R.id.et_chat_content);
        input.append("coming");
        chat.findViewById(R.id.btn_chat_send).performClick();
        ChatScreens.leave(AppDriver.controller(chat));
        // After the message is sent, leaving the chat again clears the draft.
        awaitDraft(false);
        // The label for everyone goes out as the room id inside the markers, followed directly by
        // the typed text.
        awaitBobGets("[G@FB]" + dev + "[/G@FE]coming");
    }

    /** Bob owns the room "Dev team" with alice and carol and is in it; alice logs in and enters. */
    private void enterTheRoom() throws Exception {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        dev = servers.app.createGroup("dev", "Dev team", "bob", "alice", "carol");
        // bob uses his own connection with the resource "peer" and is not driven through the app,
        // so the test can send and receive as him.
        bob = new MultiUserChat(Peer.login(servers, "bob", "secret", "peer"), dev);
        bob.join("bob");
        main = AppDriver.login(servers, "alice", "secret");
        AppDriver.waitUntil("alice in the room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two occupants means bob and alice; carol never logs in.
                return bob.getOccupantsCount() == 2;
            }
        });
    }

    /** Waits until the room's row in the recent chats shows that someone mentioned alice. */
    private void awaitMentionShown() {
        final ListView recent = (ListView) main.findViewById(R.id.lv_message_list);
        AppDriver.waitUntil("mention shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every recent-chat row for the room's name; the poll fails while that row
                // does not exist yet or while its reminder is hidden.
                for (int i = 0; i < recent.getAdapter().getCount(); i++) {
                    View row = recent.getAdapter().getView(i, null, recent);
                    if (AppDriver.texts(row).contains("Dev team")) {
                        return row.findViewById(R.id.text_remider).getVisibility() == View.VISIBLE;
                    }
                }
                return false;
            }
        });
    }

    /** Waits until the app has saved a draft for the room or, with false, dropped it. */
    private void awaitDraft(final boolean saved) {
        AppDriver.waitUntil(saved ? "the draft saved" : "the draft dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check passes when saved is true and the draft is non-empty, or when saved is
                // false and the draft is empty.
                return saved != TextUtils.isEmpty(MessageDao.getInstance().getDraftContent(dev));
            }
        });
    }

    private void awaitBobGets(final String body) {
        AppDriver.waitUntil("bob got " + body, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // pollMessage does not block and returns null when nothing is queued; each poll
                // takes one message, so messages that do not match are dropped along the way.
                Message m = bob.pollMessage();
                return m != null && body.equals(m.getBody());
            }
        });
    }

    private static ListView awaitMembers(GroupRoomListActivity pick) {
        final ListView members = (ListView) pick.findViewById(R.id.lv_listview);
        AppDriver.waitUntil("members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter can still be null until the picker has loaded its members.
                return members.getAdapter() != null && members.getAdapter().getCount() > 0;
            }
        });
        return members;
    }

    private static List<String> names(ListView members) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            // Each name is read from a freshly built row view, in adapter order.
            names.add(((TextView) members.getAdapter().getView(i, null, members).findViewById(R.id.tv_user_name))
                    .getText().toString());
        }
        return names;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so callers keep the original order for indexOf.
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
