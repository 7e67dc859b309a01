package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertNotNull;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.testing.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** J2, J3: logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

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
    public void uumLoginReachesTheMainScreen() {
        servers.addAccount("alice", "secret");
        MainTab main = AppDriver.login(servers, "alice", "secret");
        assertNotNull(main);
    }
}
