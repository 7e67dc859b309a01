/*
 * Places a voice call from the dial pad to the stub servers and checks the number on the
 * in-progress screen. Once the call is answered, it is muted and hung up. The engine's history
 * service is then read to confirm one outgoing event, recorded against the SIP address built from
 * the dialled digits.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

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

import java.util.List;

import stubserver.StubServers;

/** An outgoing call from the dial pad rings, is answered, muted and hung up. */
@RunWith(RobolectricTestRunner.class)
public class CallOutgoingJobTest {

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
    public void dialledCallIsAnsweredMutedAndHungUp() {
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice");
        Activity call = Calls.dial(main, "5003");
        // The in-progress screen already shows the number as dialled, before any answer.
        assertEquals("5003", ((TextView) call.findViewById(R.id.tv_inprogress_num)).getText().toString());

        Calls.waitAnswered(call);
        call.findViewById(R.id.btn_incall_mute).performClick();
        assertTrue(call.findViewById(R.id.btn_incall_mute).isSelected());
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        Calls.waitClosed(call);

        // The history is read only after the call screen has closed, so the event for this call is
        // already stored. The count of one leaves no room for any other event in the list.
        List<NgnHistoryEvent> history = Engine.getInstance().getHistoryService().getObservableEvents().getList();
        assertEquals(1, history.size());
        // The four dialled digits come back as a full SIP URI on the stub domain, and the event is
        // marked Outgoing.
        assertEquals("sip:5003@acro.local", history.get(0).getRemoteParty());
        assertEquals(NgnHistoryEvent.StatusType.Outgoing, history.get(0).getStatus());
    }
}
