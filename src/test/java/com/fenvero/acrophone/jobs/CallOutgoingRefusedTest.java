/*
 * Logs in with only the messaging right, types a number on the dial tab and presses call. It then
 * checks that the refusal toast is shown and that no call screen was started from the main tab.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/** A user without the voice-call right is refused with its message. */
@RunWith(RobolectricTestRunner.class)
public class CallOutgoingRefusedTest {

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
    public void callWithoutVoiceRightIsRefused() {
        // The only right granted is "rights_immsg", which lacks the voice right the refusal is
        // tested on.
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_immsg");
        View tab = Calls.dialTab(main);
        Calls.type(tab, "5003");
        tab.findViewById(R.id.iv_call_history_call).performClick();
        // The click is given time to settle so that its toast exists before it is read.
        AppDriver.settle(300);

        assertEquals("您没有音频通话权限！", ShadowToast.getTextOfLatestToast());
        // A null next started activity proves the refused click launched nothing from the main
        // tab.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
