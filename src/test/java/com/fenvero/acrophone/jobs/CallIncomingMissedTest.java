package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.Calls;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** A call refused on the incoming-call screen goes to the history as missed. */
@RunWith(RobolectricTestRunner.class)
public class CallIncomingMissedTest {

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
    public void refusedCallIsRecordedAsMissed() {
        MainTab main = Calls.loginWithSip(servers, "bob", "5004", "rights_voice");
        Activity call = Calls.ring(main, "5003");
        // Uses the incoming screen's own hang-up button, so the call ends without ever being
        // answered.
        call.findViewById(R.id.rl_incoming_hang_up).performClick();
        Calls.waitClosed(call);

        // Reads the event at index 0 of the history service's list as the one the refused call
        // added.
        NgnHistoryEvent event = Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
        assertEquals(NgnHistoryEvent.StatusType.Missed, event.getStatus());
        assertEquals("sip:5003@acro.local", event.getRemoteParty());
    }
}
