/*
 * Drives the leave request screen under Robolectric against stub servers. A logged-in user opens
 * the leave web page from the "more" tab. The page's JavaScript bridge starts the contact picker,
 * and the picked contact is handed back to the page as a JavaScript call. Fresh servers are
 * started in setUp and stopped in tearDown, so accounts and contacts never carry over between
 * tests.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.ui.oa.LeaveActivity;
import com.fenvero.acrophone.ui.oa.LeaveFragment;
import com.fenvero.acrophone.ui.room.CreateRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServers;
import stubserver.http.LeaveRoutes;

/** The leave request web page and the contact picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class OaLeaveJobTest {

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
    public void leavePagePicksApprovers() {
        String domain = servers.xmpp.getDomain();
        servers.addAccount("lily", "pw");
        servers.addAccount("bob", "pw");
        // "Bob Li" is both the label the picker row is found by and the name the page receives at
        // the end, together with the JID built from the stub XMPP domain.
        servers.app.addContact("lily", null, "Bob Li", "bob@" + domain);
        servers.xmpp.subscribe("lily", "bob", true);
        MainTab main = AppDriver.login(servers, "lily", "pw");

        CityTabs.open(main, main.getString(R.string.more)).getView().findViewById(R.id.more_fragment_notify).performClick();
        Activity leave = AppDriver.waitForActivity(main, LeaveActivity.class);
        WebView page = (WebView) leave.findViewById(R.id.oa_webview_leave);
        ShadowWebView shadowPage = shadowOf(page);
        // For lily on domain D the URL is the stub HTTP base, then the leave page route, then
        // "#/group/lily@D/lily".
        assertEquals(servers.http.getBaseUrl() + LeaveRoutes.PAGE + "#/group/lily@" + domain + "/lily",
                shadowPage.getLastLoadedUrl());

        // The page's "select" button calls the app through its JavaScript interface.
        ((LeaveFragment) shadowPage.getJavascriptInterface("android")).select();
        // select() must start an activity for result, and its intent must carry from=other; that
        // same intent then opens the picker directly.
        Intent pick = shadowOf(leave).getNextStartedActivityForResult().intent;
        assertEquals("other", pick.getStringExtra("from"));
        CreateRoomActivity picker = (CreateRoomActivity) AppDriver.open(pick);
        ListView contacts = (ListView) picker.findViewById(R.id.lv_listview);
        ContactScreens.tap(contacts, ContactScreens.awaitRow(contacts, "Bob Li"));
        picker.findViewById(R.id.tv_save).performClick();
        // Robolectric does not pass results between activities, so the picker's result code and
        // intent are handed to the leave activity by hand.
        shadowOf(leave).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals("javascript:window.update(\"Bob Li\", \"bob@" + domain + "\")",
                shadowPage.getLastEvaluatedJavascript());
    }
}
