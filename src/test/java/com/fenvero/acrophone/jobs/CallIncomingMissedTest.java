package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** J33: a call refused on the incoming-call screen goes to the history as missed. */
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
        servers.addAccount("bob", "secret", "rights_voice").setSipAccount("5004@acro.local", "5004", "sippw", "1");
        MainTab main = AppDriver.login(servers, "bob", "secret");
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        ((NgnSipService) Engine.getInstance().getSipService()).takeIncomingCall("sip:5003@acro.local", NgnMediaType.Audio);
        final Activity call = AppDriver.waitForActivity(main, ScreenAV.class);

        call.findViewById(R.id.rl_incoming_hang_up).performClick();
        AppDriver.waitUntil("call screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.isFinishing();
            }
        });

        NgnHistoryEvent event = Engine.getInstance().getHistoryService().getObservableEvents().getList().get(0);
        assertEquals(NgnHistoryEvent.StatusType.Missed, event.getStatus());
        assertEquals("sip:5003@acro.local", event.getRemoteParty());
    }
}
