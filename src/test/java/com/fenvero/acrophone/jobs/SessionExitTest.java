/*
 * Covers the ways a user leaves a session: the More tab's exit option, the sliding menu's exit and
 * logout entries, and switching account. After driving the UI, each case waits on two conditions
 * in turn. awaitClosed waits for the XMPP service to be gone and the main screen to be finishing.
 * awaitOffline waits until the stub server holds no session of that user. The tests then relaunch
 * or log in again and check what was kept: the stored credentials, the JID, the rights and the SIP
 * identity.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.bw.acrophone.AppStart;
import com.bw.acrophone.Engine;
import com.bw.acrophone.MainActivity;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.MenuFragment;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.xmpp.XmppService;

import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Exit the app, start it again (with the remembered password), switch account (More tab). */
@RunWith(RobolectricTestRunner.class)
public class SessionExitTest {

    /**
     * New stub servers for each test; the account, session and settings checks all read from them.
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
    public void exitClosesTheAppAndTheNextStartLogsInByItself() throws Exception {
        servers.addAccount("eric", "secret");
        MainTab main = AppDriver.login(servers, "eric", "secret");

        chooseExitOption(main, "退出");
        // Both waits are needed, because the service going away locally does not show that the
        // server has dropped the session.
        awaitClosed(main);
        awaitOffline("eric");

        // Started again: the form holds the remembered account and logs in by itself.
        Activity login = AppStart.launch();
        assertTrue(login instanceof LoginActivity);
        assertEquals("eric", ((EditText) login.findViewById(R.id.et_userid)).getText().toString());
        assertEquals("secret", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        AppDriver.waitForActivity(login, MainTab.class);
        assertTrue(servers.xmpp.awaitAvailable("eric", AppDriver.TIMEOUT_MS));
        // A single session shows the old one was closed rather than left beside the new login.
        assertEquals(1, servers.xmpp.getSessions("eric").size());
    }

    @Test
    public void switchAccountLogsInTheOtherUser() throws Exception {
        // Only this account has the engineer-evaluation right, so its quality cell appears, and
        // the cell's absence after switching shows the rights did not carry over.
        servers.addAccount("fay", "secret", PrivilegeUtil.PRIVILEGE_RIGHT_ENGINEEREVALUATION);
        servers.addAccount("gus", "secret2");
        MainTab main = AppDriver.login(servers, "fay", "secret");
        assertNotNull(OaTab.cell(main, R.string.oa_func_quality));

        LoginActivity login = switchAccount(main, "fay");
        // Switching account ends at the login form without the XMPP service running.
        assertNull("no login by itself", AppDriver.find(XmppService.class));

        // gus logs in directly at the XMPP server: the default rights, not fay's
        settings().edit().putBoolean(PrivilegeUtil.IF_BY_SERVICE, false).commit();
        // commit above writes the flag synchronously, so it is stored before this login reads the
        // settings.
        main = AppDriver.login(login, "gus", "secret2");
        assertTrue(servers.xmpp.awaitAvailable("gus", AppDriver.TIMEOUT_MS));
        assertTrue(servers.xmpp.getSessions("fay").isEmpty());
        // my_jid must now hold the second user's bare JID, built from the stub server's domain.
        assertEquals("gus@" + servers.xmpp.getDomain(), settings().getString("my_jid", null));
        assertNull(OaTab.cell(main, R.string.oa_func_quality));
    }

    @Test
    public void aUserWithoutSipAccountDoesNotTakeThePreviousUsersOne() throws Exception {
        // Only this account has a SIP account, so its identity shows in the engine configuration
        // as a sip: URI.
        servers.addAccount("hal", "secret").setSipAccount("5003@acro.local", "5003", "sippw", "1");
        servers.addAccount("ivy", "secret");
        MainTab main = AppDriver.login(servers, "hal", "secret");
        assertEquals("sip:5003@acro.local", sipIdentity());

        AppDriver.login(switchAccount(main, "hal"), "ivy", "secret");
        assertTrue(servers.xmpp.awaitAvailable("ivy", AppDriver.TIMEOUT_MS));
        // Null means the IMPU entry was cleared on the switch rather than keeping the previous
        // user's value.
        assertNull(sipIdentity());
    }

    @Test
    public void theSlidingMenuExitsAndLogsOut() throws Exception {
        servers.addAccount("jon", "secret");
        MainTab main = AppDriver.login(servers, "jon", "secret");
        tapSlidingMenu(main, R.id.sliding_exit);
        awaitClosed(main);
        awaitOffline("jon");

        // After the sliding menu's exit, the next start reaches the main screen, so the remembered
        // login was kept.
        main = AppDriver.waitForActivity(AppStart.launch(), MainTab.class);
        tapSlidingMenu(main, R.id.sliding_logout);
        // Logout passes through the launcher activity to the login form.
        AppDriver.waitForActivity(AppDriver.waitForActivity(main, MainActivity.class), LoginActivity.class);
        awaitClosed(main);
        awaitOffline("jon");
        // Unlike exit, logout leaves nothing that logs in again on the next start.
        assertNull("no login by itself", AppDriver.find(XmppService.class));
    }

    /** Shows the sliding menu over the main screen and taps this entry. */
    static void tapSlidingMenu(MainTab main, int entry) {
        // commitNow attaches the menu fragment synchronously, so its entry views exist when the
        // next line looks them up.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MenuFragment()).commitNow();
        main.findViewById(entry).performClick();
    }

    /** More tab, switch account: back to the login form once the user is offline. */
    private LoginActivity switchAccount(MainTab main, String user) {
        chooseExitOption(main, "切换账号");
        MainActivity launcher = AppDriver.waitForActivity(main, MainActivity.class);
        LoginActivity login = AppDriver.waitForActivity(launcher, LoginActivity.class);
        awaitClosed(main);
        awaitOffline(user);
        // Lets work still running from the old session finish before the caller logs in again.
        AppDriver.settle(1000);
        return login;
    }

    private static SharedPreferences settings() {
        return AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE);
    }

    private static String sipIdentity() {
        // Reads the SIP public identity, with null as the default, so a cleared entry reads as
        // null.
        return Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, null);
    }

    /** More tab, exit entry, then the option with this label. */
    private static void chooseExitOption(MainTab main, String option) {
        // Opens the More tab by its label, clicks the exit row in that fragment's view, and then
        // picks the labelled item from the list that appears.
        CityTabs.open(main, main.getString(R.string.more)).getView().findViewById(R.id.ll_exit).performClick();
        ContactScreens.chooseItem(option);
    }

    private static void awaitClosed(final MainTab main) {
        AppDriver.waitUntil("the app to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.find(XmppService.class) == null && main.isFinishing();
            }
        });
    }

    private void awaitOffline(final String user) {
        AppDriver.waitUntil(user + " offline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty session list on the stub XMPP server means the user is offline there.
                return servers.xmpp.getSessions(user).isEmpty();
            }
        });
    }
}
