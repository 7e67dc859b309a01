/*
 * Chooses a ring in the settings screen's ring dialog, then has a call come in. The test checks
 * that exactly one media player was created, that it uses that asset and that it is playing.
 * Refusing the call closes the incoming screen. The test then polls until the player is released,
 * because the release may come after the screen has closed.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenSettingsNew;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Calls;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.SettingsScreens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** An incoming call rings with the ring chosen in the settings until it is refused. */
@RunWith(RobolectricTestRunner.class)
public class CallRingTest {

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
    public void incomingCallRingsWithTheChosenRingUntilRefused() throws Exception {
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice");
        ScreenSettingsNew settings = SettingsScreens.open(main);
        settings.findViewById(R.id.rl_ringset).performClick();
        // Picking the item and confirming with the positive button stores the choice. The settle
        // afterwards gives it time to take effect before a call arrives.
        ContactScreens.chooseItem("Clouds.ogg");
        ContactScreens.press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(200);

        DataSource clouds = Calls.asset("Clouds.ogg");
        List<ShadowMediaPlayer> players = Calls.players();
        Activity call = Calls.ring(main, "5003");
        // Exactly one player proves the chosen ring is played without any second player being
        // created for the call.
        assertEquals(1, players.size());
        final ShadowMediaPlayer ring = players.get(0);
        assertEquals(clouds, ring.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());

        // This is the incoming screen's hang-up button, used here to refuse the call rather than
        // end an answered one.
        call.findViewById(R.id.rl_incoming_hang_up).performClick();
        Calls.waitClosed(call);
        // The ring's end is polled rather than asserted at once, since it may be released after
        // the call screen has closed.
        AppDriver.waitUntil("ring stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ring.getState() == ShadowMediaPlayer.State.END;
            }
        });
    }
}
