package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.OaTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * No sign-in without a location fix (own class: the app's location client keeps running for
 * the rest of the run once a screen has started it).
 */
@RunWith(RobolectricTestRunner.class)
public class OaSignNoFixTest {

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
    public void signingNeedsALocationFix() {
        servers.addAccount("tom", "pw", "engineerSignIn");
        MainTab main = AppDriver.login(servers, "tom", "pw");
        Activity sign = OaTab.open(main, R.string.oa_func_sign);
        AppDriver.settle(300);
        sign.findViewById(R.id.rv_sign).performClick();
        assertEquals("抱歉，定位中，暂时不能签到", ShadowToast.getTextOfLatestToast());
        assertEquals(0, servers.http.field().getSigns().size());
    }
}
