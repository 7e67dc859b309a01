/*
 * Exercises the recent-chats list on the main tab, feeding messages in as raw XMPP stanzas from
 * the stub server. The first test checks row order, unread counts and the tab total. It then pins
 * and deletes chats through each row's long-press options, and checks that opening a chat marks it
 * read. The second test sends a server notice that has only a title and follows it to its detail
 * screen. Rows are read by building them from the list's adapter, and checks that depend on
 * arriving messages poll first.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.message.ui.SingleChatActivity;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.ui.system.SystemNoticeDetailActivity;
import com.fenvero.acrophone.xmpp.data.MessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The recent chats tab. */
@RunWith(RobolectricTestRunner.class)
public class ChatRecentJobTest {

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
    public void recentChatsShowUnreadPinDeleteAndOpen() {
        servers.addAccount("alice", "secret");
        servers.addAccount("bob", "secret");
        servers.addAccount("carol", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        // Final so that the poll callbacks below can read it.
        final ListView list = (ListView) main.findViewById(R.id.lv_message_list);

        receive("bob", "hello alice", "2024-05-01 10:00:00");
        receive("bob", "are you there", "2024-05-01 10:01:00");
        receive("carol", "hi from carol", "2024-05-01 10:05:00");
        // the assistant's welcome chat stays first, then the latest chat, each with its unread count
        AppDriver.waitUntil("three chats listed", rows(list, 3));
        assertEquals("小秘书", text(list, 0, R.id.name_value));
        assertEquals("carol", text(list, 1, R.id.name_value));
        assertEquals("hi from carol", text(list, 1, R.id.text_value));
        assertEquals("bob", text(list, 2, R.id.name_value));
        assertEquals("are you there", text(list, 2, R.id.text_value));
        // Bob's row counts both of his messages as unread.
        assertEquals("2", text(list, 2, R.id.new_msg_view));
        // the messages tab shows the total: the welcome message and the three new ones
        assertTrue(AppDriver.texts(main.findViewById(R.id.indicator)).contains("4"));

        // pin bob's chat: it goes above all others
        chooseOption(list, 2, 1);
        // Item 1 of the options pins the chat. The reorder is polled because the list refreshes
        // asynchronously.
        AppDriver.waitUntil("bob pinned", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "bob".equals(text(list, 0, R.id.name_value));
            }
        });

        // delete carol's chat: gone from the list and from the database
        assertEquals("carol", text(list, 2, R.id.name_value));
        chooseOption(list, 2, 0);
        AppDriver.waitUntil("carol deleted", rows(list, 2));
        // Deleting the chat must also remove carol's stored messages, checked through the DAO with
        // her full address.
        assertTrue(MessageDao.getInstance().getMessages("carol@acro.local", "18").isEmpty());

        // a tap opens the chat with bob, which marks it read
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chat intent carries the full address as "to" and the display name as "person".
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob@acro.local", chat.getStringExtra("to"));
        assertEquals("bob", chat.getStringExtra("person"));
        AppDriver.open(chat);
        // Opening the chat must remove bob's entry from the unread counts, not leave it with a
        // count of zero.
        assertFalse(MessageDao.getInstance().getUnReadMessageCount().containsKey("bob@acro.local"));
    }

    @Test
    public void aServerNoticeWithATitleOnlyOpens() {
        servers.addAccount("amy", "secret");
        MainTab main = AppDriver.login(servers, "amy", "secret");
        ListView list = (ListView) main.findViewById(R.id.lv_message_list);
        // The notice comes from the bare domain rather than a user. Its body has the title before
        // the "#~N~#" marker and nothing after it, and the last two asserts check this as title
        // and empty content.
        servers.xmpp.sendToUser("amy", "<message type='chat' from='acro.local'><body>Outage tonight#~N~#</body></message>");
        // The notice adds one row below the assistant's chat, giving two rows.
        AppDriver.waitUntil("the notice listed", rows(list, 2));
        // Row 1 is the notice entry. Tapping it starts the notice list screen, which is then
        // opened.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Activity notices = AppDriver.open(shadowOf(main).getNextStartedActivity());
        ListView rows = (ListView) notices.findViewById(R.id.lv_listview);
        AppDriver.waitUntil("the notice shown", rows(rows, 1));

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(SystemNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Outage tonight", detail.getStringExtra("title"));
        assertEquals("", detail.getStringExtra("content"));
    }

    /** A chat message from another user's phone, stamped with its sending time as the app does. */
    private void receive(String from, String body, String time) {
        // Builds a chat stanza from the sender's phone resource. The sending time goes as a string
        // property named immessage.time inside a properties extension.
        servers.xmpp.sendToUser("alice", "<message type='chat' from='" + from + "@acro.local/phone'><body>"
                + body + "</body><properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'>"
                + "<property><name>immessage.time</name><value type='string'>" + time + "</value></property>"
                + "</properties></message>");
    }

    /**
     * Poll condition for waitUntil. It holds only when the list has exactly count rows.
     */
    private static Callable<Boolean> rows(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        };
    }

    /**
     * Builds a new row view for the position from the adapter, without a view to reuse, and reads
     * one of its text views.
     */
    private static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks an item of its options dialog. */
    private static void chooseOption(ListView list, int position, int item) {
        // The long-press listener is called directly. The latest dialog is then taken to be the
        // options dialog, and the chosen item's row is built and clicked.
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = ((android.support.v7.app.AlertDialog) dialog).getListView();
        options.performItemClick(options.getAdapter().getView(item, null, options), item, item);
    }
}
