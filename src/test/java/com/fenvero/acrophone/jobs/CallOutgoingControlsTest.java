/*
 * Drives an answered outgoing call through its in-call buttons, against stub servers that are
 * started before each test and stopped after it. The login grants both voice and video rights, and
 * the switch to video at the end depends on the video right. Each button is pressed through its
 * view, and its effect is read from that view's state, the audio service or the digits field. The
 * call is then hung up, and the test waits for the call screen to close.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The in-call controls: hold, speaker, key pad and the switch to a video call. */
@RunWith(RobolectricTestRunner.class)
public class CallOutgoingControlsTest {

    /**
     * Owned by one test: it is created in setUp and stopped in tearDown, so no call or account
     * carries over to the next test.
     */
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
    public void holdSpeakerKeysAndSwitchToVideo() {
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice", "rights_video");
        final Activity call = Calls.dial(main, "5003");
        Calls.waitAnswered(call);

        // Hold is read from the button's selected state right after the click, so the click has to
        // toggle that state before it returns.
        call.findViewById(R.id.btn_incall_hold).performClick();
        assertTrue(call.findViewById(R.id.btn_incall_hold).isSelected());
        call.findViewById(R.id.btn_incall_speaker).performClick();
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        // The key pad must be open before its keys can be clicked. One press of 7 must leave
        // exactly "7" in the digits field, so the field has to start empty.
        call.findViewById(R.id.btn_incall_dailpad).performClick();
        call.findViewById(R.id.rl_dailpad_7).performClick();
        assertEquals("7", ((TextView) call.findViewById(R.id.digits)).getText().toString());

        call.findViewById(R.id.btn_incall_switch).performClick();
        // The video screen appears asynchronously. Polling for its duration view keeps the remote
        // video frame check from running before the layout has changed.
        AppDriver.waitUntil("video call shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.findViewById(R.id.tv_incall_vedio_duration) != null;
            }
        });
        assertNotNull(call.findViewById(R.id.view_call_incall_video_FrameLayout_remote_video));
        // The hang-up and the wait for the screen to close end the call, so no call is still live
        // when tearDown stops the servers.
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        Calls.waitClosed(call);
    }
}
