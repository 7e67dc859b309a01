/*
 * Checks that with the push type set to Huawei, logging in sends the phone info to the app stub
 * along with the push token, and that the same token is kept in the configuration. The token is
 * read from the shared preferences the HMS push service writes. The test polls until the server's
 * record holds that token, because it arrives after the login returns.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.bw.acrophone.Engine;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.util.ConfigConstant;

import org.doubango.ngn.services.INgnConfigurationService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** On a phone using Huawei push, the push token reaches the server with the phone's info. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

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
    public void huaweiPushTokenIsSentToTheServer() {
        // What the app records at its start on a Huawei phone (IMSDroid.initPushChannel).
        INgnConfigurationService config = Engine.getInstance().getConfigurationService();
        // Committed before login so the push type is already stored when the login runs.
        config.putInt(ConfigConstant.MOBILE_PUSH_TYPE, ConfigConstant.HW_PUSH_TYPE);
        config.commit();
        servers.addAccount("hw1", "pw");
        AppDriver.login(servers, "hw1", "pw");

        AppDriver.waitUntil("the phone info with the push token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> info = servers.app.getPhoneInfo("hw1");
                // Both sides are checked for null first, since on an early poll neither the server
                // record nor the token may exist yet.
                return info != null && hmsToken() != null && hmsToken().equals(info.get("token"));
            }
        });
        String token = hmsToken();
        assertNotNull(token);
        // Huawei push reaches the server as push type "2".
        assertEquals("2", servers.app.getPhoneInfo("hw1").get("pushType"));
        assertEquals(token, config.getString(ConfigConstant.HW_PUSH_TOKEN, ""));
    }

    /** The token the HMS push service gave this installation. */
    private static String hmsToken() {
        // Gives null until a token has been stored, which the poll in the test relies on.
        return AppDriver.app().getSharedPreferences("hms_push_standin", Context.MODE_PRIVATE).getString("token", null);
    }
}
