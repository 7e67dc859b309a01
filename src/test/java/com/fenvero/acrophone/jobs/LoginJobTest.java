/*
 * Logs in four ways against the servers StubServers starts. Through UUM, the login is expected to
 * hand back the XMPP account, rights and dial prefixes; directly at XMPP, with IF_BY_SERVICE set
 * to false, it stores the credentials. A wrong password or stopped servers, tried once in each
 * mode on the same form, must give the matching toast and no next screen or XMPP service. An empty
 * password is refused before any UUM call. The login mode and saved credentials live in the shared
 * preferences named StubServers.APP_SETTINGS.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bw.acrophone.AppStart;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.fenvero.acrophone.xmpp.XmppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Logging in, directly at the XMPP server or through the UUM service. */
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
    public void uumLoginHandsOutTheXmppAccountRightsAndDialPrefixes() throws Exception {
        servers.xmpp.addUser("im_ulla", "im-secret");
        // The UUM user ulla maps to the XMPP account im_ulla, so presence is awaited for im_ulla,
        // not ulla.
        servers.soap.addUser("ulla", "secret").setXmppAccount("im_ulla", "im-secret")
                .setRights(PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEERSIGNIN);
        servers.soap.setDialPrefix("Cellphone", "0");
        servers.soap.setDialPrefix("LongDistCall", "00");

        MainTab main = AppDriver.login(servers, "ulla", "secret");

        // Exactly one UUM operation, forceLoginin, is recorded for this login.
        assertEquals(Arrays.asList("forceLoginin"), servers.soap.getUumOperations());
        assertTrue(servers.xmpp.awaitAvailable("im_ulla", AppDriver.TIMEOUT_MS));
        // Only ENGINEERSIGNIN is granted: the sign cell shows on the OA tab and the quality cell
        // does not.
        assertNotNull(OaTab.cell(main, R.string.oa_func_sign));
        assertNull(OaTab.cell(main, R.string.oa_func_quality));
        // The SOAP dial prefixes end up in the status manager, Cellphone as the mobile prefix and
        // LongDistCall as the long-distance one.
        assertEquals("0", XmppEngine.getInstance().getStatusManager().getMobileNumPre());
        assertEquals("00", XmppEngine.getInstance().getStatusManager().getLongNumPre());
    }

    @Test
    public void directLoginAtTheXmppServer() throws Exception {
        // With IF_BY_SERVICE set to false before login, the login goes straight to the XMPP
        // server, so no UUM operation is recorded.
        settings().edit().putBoolean(PrivilegeUtil.IF_BY_SERVICE, false).commit();
        servers.xmpp.addUser("dora", "secret");

        AppDriver.login(servers, "dora", "secret");

        assertTrue(servers.xmpp.awaitAvailable("dora", AppDriver.TIMEOUT_MS));
        assertTrue(servers.soap.getUumOperations().isEmpty());
        assertEquals("dora", settings().getString("uc_username", null));
        assertEquals("secret", settings().getString("uc_password", null));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsMessage() throws Exception {
        servers.addAccount("walt", "secret");
        // Points the app at the servers and opens the login screen directly, so the form can be
        // submitted by hand instead of through AppDriver.login.
        servers.pointApp(AppDriver.app());
        Activity login = AppStart.launch();

        submit(login, "walt", "wrong");
        // The first attempt runs before IF_BY_SERVICE is set to false and expects the UUM account
        // message; the second, after the switch, expects the XMPP server message.
        awaitToast(login.getString(R.string.uum_wrong_account));

        settings().edit().putBoolean(PrivilegeUtil.IF_BY_SERVICE, false).commit();
        submit(login, "walt", "wrong");
        awaitToast(login.getString(R.string.login_xmpp_server_fail));

        // A grace period, so that a late screen start or service start would still be caught by
        // the checks.
        AppDriver.settle(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppDriver.find(XmppService.class));
        // The wrong password must not leave a session open on the XMPP server.
        assertTrue(servers.xmpp.getSessions("walt").isEmpty());

        // then the right one on the same form
        AppDriver.login(login, "walt", "secret");
        assertTrue(servers.xmpp.awaitAvailable("walt", AppDriver.TIMEOUT_MS));
    }

    @Test
    public void unreachableServersAreReported() throws Exception {
        servers.addAccount("rita", "secret");
        servers.pointApp(AppDriver.app());
        Activity login = AppStart.launch();
        // Both servers are stopped after the form opens, so each mode meets a connection failure
        // rather than a refusal.
        servers.soap.stop();
        servers.xmpp.stop();

        submit(login, "rita", "secret");
        awaitToast(login.getString(R.string.uum_login_wrong));

        settings().edit().putBoolean(PrivilegeUtil.IF_BY_SERVICE, false).commit();
        submit(login, "rita", "secret");
        awaitToast(login.getString(R.string.connect_xmpp_server_fail));

        AppDriver.settle(500);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(AppDriver.find(XmppService.class));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        servers.pointApp(AppDriver.app());
        Activity login = AppStart.launch();

        submit(login, "walt", "");

        // The empty password is refused on the spot, so the toast is read at once without waiting.
        assertEquals(login.getString(R.string.info_can_not_null), ShadowToast.getTextOfLatestToast());
        AppDriver.settle(500);
        assertTrue(servers.soap.getUumOperations().isEmpty());
    }

    private static SharedPreferences settings() {
        // The preferences file in which the app keeps its login mode and saved credentials.
        return AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private static void submit(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_userid)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Compares only the latest toast, so a matching toast followed by another one would not count.
     */
    private static void awaitToast(final String text) {
        AppDriver.waitUntil("the toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
