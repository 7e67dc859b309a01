/*
 * Simulates the network going away and coming back. The SIP registration is dropped by hand, a
 * connectivity broadcast is sent, and the test polls until the SIP service reports it is
 * registered again. An incoming call is then rung, and it must reach the app and show the caller's
 * number, which proves the new registration is working.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bw.acrophone.Engine;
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

/** When the network comes back, the app registers its number again and calls reach it. */
@RunWith(RobolectricTestRunner.class)
public class CallRingAfterNetworkTest {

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
    public void numberIsRegisteredAgainWhenTheNetworkReturns() {
        MainTab main = Calls.loginWithSip(servers, "alice", "5002", "rights_voice");
        Engine.getInstance().getSipService().unRegister(); // the network went away, and the registration with it
        // Only the broadcast is sent. If nothing in the app reacts to the connectivity action by
        // registering, the wait below times out.
        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.waitUntil("SIP registered again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });

        // The ring starts only after registration is confirmed, so the incoming screen showing the
        // caller proves calls reach the number again.
        Activity call = Calls.ring(main, "5003");
        assertEquals("5003", ((TextView) call.findViewById(R.id.tv_incoming_num)).getText().toString());
    }
}
