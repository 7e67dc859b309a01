/*
 * Seeds two server call records for one voice account and syncs them into the dial tab's history.
 * It then switches the history type filter to missed calls, which leaves one row. The clear option
 * must then empty the list and remove only the missed record on the server, so the 5008 call
 * remains. Row counts are awaited through CallHistoryJobTest.waitRows.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;
import com.fenvero.acrophone.testing.ContactScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Clearing the history while it shows missed calls clears only those, here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryClearTest {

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
    public void clearingMissedCallsKeepsTheOthers() {
        servers.addAccount("alice", "secret", "rights_voice");
        servers.app.addCallRecord("alice", "sip:5008@acro.local", "1", "1", true,
                "2024-03-01 10:00:00", "2024-03-01 10:00:05", "2024-03-01 10:02:00");
        servers.app.addCallRecord("alice", "sip:5009@acro.local", "1", "4", false,
                "2024-03-02 11:00:00", "2024-03-02 11:00:00", "2024-03-02 11:00:00");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        View tab = Calls.dialTab(main);
        ListView history = (ListView) tab.findViewById(R.id.lv_call_history);
        ContactScreens.mainOption(main, R.id.ll_sync_call_history);
        // Both server records must be in the list before the filter is changed.
        CallHistoryJobTest.waitRows(history, 2);

        main.findViewById(R.id.rl_history_type).performClick();
        // The type selector opens a popup window, and its missed-type item is clicked through the
        // application's latest popup.
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.itv_miss_type).performClick();
        assertEquals("未接电话", ((TextView) main.findViewById(R.id.tv_history_type)).getText().toString());
        // Only one of the two calls counts as missed, so the filtered list has one row.
        CallHistoryJobTest.waitRows(history, 1);

        ContactScreens.mainOption(main, R.id.ll_clear_call_history);
        CallHistoryJobTest.waitRows(history, 0);
        // The server side is polled on its own, because its deletion may land after the list has
        // emptied.
        AppDriver.waitUntil("missed call cleared on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.app.getCallRecords("alice").size() == 1;
            }
        });
        assertEquals("sip:5008@acro.local", servers.app.getCallRecords("alice").get(0).getRemoteParty());
    }
}
