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
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;

import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.services.impl.NgnSipService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** J33: a call coming in reaches the call screen, rings and is answered or refused. */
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

    /** Logs in with a SIP account and has 5003 call it; returns the call screen that opens. */
    private Activity ring(String user, String number) {
        servers.addAccount(user, "secret", "rights_voice").setSipAccount(number + "@acro.local", number, "sippw", "1");
        MainTab main = AppDriver.login(servers, user, "secret");
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        ((NgnSipService) Engine.getInstance().getSipService()).takeIncomingCall("sip:5003@acro.local", NgnMediaType.Audio);
        return AppDriver.waitForActivity(main, ScreenAV.class);
    }

    /** The texts of the notifications shown. */
    private static List<String> notifications() {
        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<String>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private static List<NgnHistoryEvent> history() {
        return Engine.getInstance().getHistoryService().getObservableEvents().getList();
    }

    private static void waitClosed(final Activity call) {
        AppDriver.waitUntil("call screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.isFinishing();
            }
        });
    }

    @Test
    public void incomingCallIsShownAnsweredAndEnded() {
        final Activity call = ring("alice", "5002");
        assertEquals("5003", ((TextView) call.findViewById(R.id.tv_incoming_num)).getText().toString());
        assertTrue(notifications().contains("来电：5003"));

        call.findViewById(R.id.rl_incoming_pick_up).performClick();
        AppDriver.waitUntil("in call", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.findViewById(R.id.tv_incall_duration) != null;
            }
        });
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        waitClosed(call);

        assertEquals(NgnHistoryEvent.StatusType.Incoming, history().get(0).getStatus());
        assertEquals("sip:5003@acro.local", history().get(0).getRemoteParty());
        assertFalse(notifications().contains("通话中：5003"));
    }
}
