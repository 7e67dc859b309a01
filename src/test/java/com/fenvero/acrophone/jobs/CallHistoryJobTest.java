/*
 * Checks the dial tab's call history against records seeded on the app server. Syncing must list
 * them, and a long-press delete must remove one both here and on the server. The all-calls screen
 * from the sliding menu and CallRecordAdapter must show every call. A number found only in the
 * phone's address book must be shown under that contact's name. waitRows is shared with other
 * history tests and polls the list adapter's count.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.CallRecordAdapter;
import com.bw.acrophone.Screens.ScreenMenuHistory;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.PhoneContacts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The call history is fetched from the server, lists its calls and deletes one there too. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
        // The engine and its call history outlive a test in this JVM.
        Engine.getInstance().getHistoryService().clear();
    }

    /** Waits until the history list has this many rows. */
    static void waitRows(final ListView history, final int rows) {
        // Compares the adapter count exactly, so a call with 0 also waits for an emptied list; the
        // label puts the expected count in the wait's description.
        AppDriver.waitUntil(rows + " history rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == rows;
            }
        });
    }

    @Test
    public void syncedHistoryIsListedAndOneCallDeletedHereAndOnTheServer() {
        servers.addAccount("alice", "secret", "rights_voice");
        // Carol's mobile1 number matches the user part of the first call's SIP address, which lets
        // her history row show her name.
        servers.app.addContact("alice", servers.app.getDefaultGroup("alice").getId(), "Carol Wu",
                "carol@" + servers.xmpp.getDomain()).set("mobile1", "13900001111");
        servers.app.addCallRecord("alice", "sip:13900001111@acro.local", "1", "1", true,
                "2024-03-01 10:00:00", "2024-03-01 10:00:05", "2024-03-01 10:02:00");
        servers.app.addCallRecord("alice", "sip:5009@acro.local", "1", "4", false,
                "2024-03-02 11:00:00", "2024-03-02 11:00:00", "2024-03-02 11:00:00");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        View tab = Calls.dialTab(main);
        ListView history = (ListView) tab.findViewById(R.id.lv_call_history);

        ContactScreens.mainOption(main, R.id.ll_sync_call_history);
        waitRows(history, 2);
        // Row 1 holds Carol's call, the older of the two, because the list puts the newer call
        // first.
        View carol = history.getAdapter().getView(1, null, history);
        // The row's texts in view order are the name, the number, the day as month/day and one
        // empty text.
        assertEquals("[Carol Wu, 13900001111, 3/1, ]", AppDriver.texts(carol).toString());

        // Calls the long-click listener directly with position and id 1, the same row as above.
        history.getOnItemLongClickListener().onItemLongClick(history, carol, 1, 1);
        // Picks the delete entry from the options list by its label.
        ContactScreens.chooseItem("删除记录");
        waitRows(history, 1);
        AppDriver.waitUntil("record deleted on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.app.getCallRecords("alice").size() == 1;
            }
        });
        assertEquals("sip:5009@acro.local", servers.app.getCallRecords("alice").get(0).getRemoteParty());
    }

    @Test
    public void theMenusAllCallsAndTheCallRecordListShowEveryCall() {
        servers.addAccount("bob", "secret", "rights_voice");
        servers.app.addCallRecord("bob", "sip:5008@acro.local", "1", "1", true,
                "2024-03-01 10:00:00", "2024-03-01 10:00:05", "2024-03-01 10:02:00");
        servers.app.addCallRecord("bob", "sip:5009@acro.local", "1", "4", false,
                "2024-03-02 11:00:00", "2024-03-02 11:00:00", "2024-03-02 11:00:00");
        MainTab main = AppDriver.login(servers, "bob", "secret");
        ListView history = (ListView) Calls.dialTab(main).findViewById(R.id.lv_call_history);
        ContactScreens.mainOption(main, R.id.ll_sync_call_history);
        // The adapter below is built straight from the engine's history service, with no screen
        // around it, and must count the same two calls.
        waitRows(history, 2);
        // the user list may be null
        assertEquals(2, new CallRecordAdapter(main, Engine.getInstance().getHistoryService(), null).getCount());

        // The all-calls menu entry opens ScreenMenuHistory, whose own list must show the same two
        // calls.
        SessionExitTest.tapSlidingMenu(main, R.id.sliding_calllog_all);
        ScreenMenuHistory calls = AppDriver.waitForActivity(main, ScreenMenuHistory.class);
        assertEquals("全部通话", ((TextView) calls.findViewById(R.id.tv_title)).getText().toString());
        waitRows((ListView) calls.findViewById(R.id.screen_menu_history_listView), 2);
    }

    @Test
    public void aNumberOnlyInThePhonesContactsIsListedUnderTheContactsName() {
        // Sets up the phone's address book for this test and adds Dan Ma with number 6001, the
        // user part of the first call's address.
        PhoneContacts.install();
        PhoneContacts.add("Dan Ma", "6001", "dan ma");
        servers.addAccount("carl", "secret", "rights_voice");
        servers.app.addCallRecord("carl", "sip:6001@acro.local", "1", "1", true,
                "2024-03-01 10:00:00", "2024-03-01 10:00:05", "2024-03-01 10:02:00");
        // a number with '#', which the call's address holds as %23
        servers.app.addCallRecord("carl", "sip:8%23@acro.local", "1", "1", true,
                "2024-03-01 09:00:00", "2024-03-01 09:00:05", "2024-03-01 09:01:00");
        MainTab main = AppDriver.login(servers, "carl", "secret");
        // the engine reads the address book when it starts, and it outlives a test in this JVM
        Engine.getInstance().getContactService().start();
        Calls.dialTab(main);
        ContactScreens.mainOption(main, R.id.ll_sync_call_history);

        SessionExitTest.tapSlidingMenu(main, R.id.sliding_calllog_all);
        ScreenMenuHistory calls = AppDriver.waitForActivity(main, ScreenMenuHistory.class);
        ListView history = (ListView) calls.findViewById(R.id.screen_menu_history_listView);
        // Both calls are listed, with the 6001 call first as the newer one and the 8# call second.
        waitRows(history, 2);
        View dan = history.getAdapter().getView(0, null, history);
        assertEquals("Dan Ma", ((TextView) dan.findViewById(R.id.screen_tab_history_item_name_TextView)).getText().toString());
        View hash = history.getAdapter().getView(1, null, history);
        // The %23 from the address is shown as the # of the number, and the name field falls back
        // to that number.
        assertEquals("8#", ((TextView) hash.findViewById(R.id.screen_tab_history_item_name_TextView)).getText().toString());
        // the call record list names it so too
        dan = new CallRecordAdapter(main, Engine.getInstance().getHistoryService(), null).getView(0, null, history);
        assertEquals("Dan Ma", ((TextView) dan.findViewById(R.id.screen_tab_history_item_name_TextView)).getText().toString());
    }
}
