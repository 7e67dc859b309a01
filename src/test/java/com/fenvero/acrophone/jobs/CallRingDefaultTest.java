/*
 * Checks the default ring. With no ring chosen in the settings, an incoming call plays the bundled
 * asset "Acrophone.ogg". Picking the call up must release that player before the call is hung up
 * and its screen closes.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.Calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import stubserver.StubServers;

/** Without a ring chosen, an incoming call rings with the first ring and stops once answered. */
@RunWith(RobolectricTestRunner.class)
public class CallRingDefaultTest {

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
    public void firstRingPlaysUntilAnswered() throws Exception {
        MainTab main = Calls.loginWithSip(servers, "bob", "5004", "rights_voice");
        // The expected data source and the player list are taken before the call rings, so the
        // player made for the ring is at index 0.
        DataSource first = Calls.asset("Acrophone.ogg");
        List<ShadowMediaPlayer> players = Calls.players();
        Activity call = Calls.ring(main, "5003");
        assertEquals(first, players.get(0).getDataSource());

        call.findViewById(R.id.rl_incoming_pick_up).performClick();
        Calls.waitAnswered(call);
        // END is the state of a released player, so stopping or pausing the ring would not satisfy
        // this check.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        call.findViewById(R.id.rl_incall_hang_up).performClick();
        Calls.waitClosed(call);
    }
}
