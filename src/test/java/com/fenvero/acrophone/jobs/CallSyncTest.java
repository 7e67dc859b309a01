/*
 * Follows call records through server sync. A record made on another phone is seeded on the stub
 * app server first. A call placed here must then be uploaded as a second record, and a sync must
 * show both in the history list. Deleting the local row from its long-press menu must remove that
 * record on the server as well, leaving only the seeded one.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.phone.CallHistoryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A call made on this phone goes to the server, stays after a sync and is deleted there too. */
@RunWith(RobolectricTestRunner.class)
public class CallSyncTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Waits until the server holds this many of alice's call records. */
    private void waitServerRecords(final int count) {
        // Uploads and deletions reach the server after the UI action returns, so the count is
        // polled. Equality is required, so too many records keep it waiting as well as too few.
        AppDriver.waitUntil(count + " records on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.app.getCallRecords("alice").size() == count;
            }
        });
    }

    @Test
    public void callMadeHereIsSentKeptBySyncAndDeletedOnTheServer() {
        // a call of alice's made on another phone
        servers.app.addCallRecord("alice", "sip:5009@acro.local", "1", "4", false,
                "2024-03-02 11:00:00", "2024-03-02 11:00:00", "2024-03-02 11:00:00");
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice");
        Activity call = Calls.dial(main, "5003");
        Calls.waitAnswered(call);
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        Calls.waitClosed(call);
        waitServerRecords(2);
        // The local call sits at index 1, after the seeded record. Its remote party and status "1"
        // are the values the app uploaded.
        assertEquals("sip:5003@acro.local", servers.app.getCallRecords("alice").get(1).getRemoteParty());
        assertEquals("1", servers.app.getCallRecords("alice").get(1).getStatus());

        ListView history = (ListView) ContactScreens.fragment(main, CallHistoryFragment.class).getView()
                .findViewById(R.id.lv_call_history);
        // Sync is started from the main options. Waiting for two rows proves the list holds both
        // the local call and the record fetched from the server.
        ContactScreens.mainOption(main, R.id.ll_sync_call_history);
        CallHistoryJobTest.waitRows(history, 2);

        // The local call's row is looked up by its number, so the delete does not depend on the
        // order of the two rows.
        int mine = ContactScreens.find(history, "5003");
        View row = history.getAdapter().getView(mine, null, history);
        // The long-press listener is called directly with a row built by the adapter, which opens
        // that record's options. The delete entry is then chosen by its label.
        history.getOnItemLongClickListener().onItemLongClick(history, row, mine, mine);
        ContactScreens.chooseItem("删除记录");
        CallHistoryJobTest.waitRows(history, 1);
        // Once the local row has gone, the server must fall to one record. That record being the
        // seeded call shows only the deleted call was removed there.
        waitServerRecords(1);
        assertEquals("sip:5009@acro.local", servers.app.getCallRecords("alice").get(0).getRemoteParty());
    }
}
