package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/** An incoming call opens the call screen with its notification, is answered and ended. */
@RunWith(RobolectricTestRunner.class)
public class CallIncomingJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The texts of the notifications shown. */
    private static List<String> notifications() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<String>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a notification with no main text into the string null instead
            // of failing.
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    @Test
    public void incomingCallIsShownAnsweredAndEnded() {
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice");
        Activity call = Calls.ring(main, "5003");
        assertEquals("5003", ((TextView) call.findViewById(R.id.tv_incoming_num)).getText().toString());
        assertTrue(notifications().contains("来电：5003"));

        call.findViewById(R.id.rl_incoming_pick_up).performClick();
        // Waits for the answered state before hanging up, because the hang-up pressed next is the
        // in-call one.
        Calls.waitAnswered(call);
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        Calls.waitClosed(call);

        // Reads the event at index 0 of the history service's list as the one this call added.
        NgnHistoryEvent event = Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
        assertEquals(NgnHistoryEvent.StatusType.Incoming, event.getStatus());
        assertEquals("sip:5003@acro.local", event.getRemoteParty());
        assertFalse(notifications().contains("通话中：5003"));
    }
}
