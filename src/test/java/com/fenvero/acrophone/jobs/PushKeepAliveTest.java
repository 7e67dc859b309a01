/*
 * Checks how the app reacts to the boot broadcast after a user leaves through the More tab's exit
 * menu. A boot must bring the chat service back and the user online on the XMPP stub after a plain
 * exit, but start nothing after a switch of account. loginAndLeave logs in, leaves and waits until
 * the service is gone and the user is offline, so each boot starts from a stopped app.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.xmpp.XmppService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The app starts itself again when the phone boots (auto-start receiver). */
@RunWith(RobolectricTestRunner.class)
public class PushKeepAliveTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in, then leaves through the More tab's exit menu (0 switch account, 1 exit). */
    private void loginAndLeave(final String user, int option) {
        servers.addAccount(user, "pw");
        MainTab main = AppDriver.login(servers, user, "pw");
        Fragment more = CityTabs.open(main, main.getString(R.string.more));
        more.getView().findViewById(R.id.ll_exit).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The same index is passed as position and id; the menu's order alone gives 0 and 1 their
        // meaning.
        items.performItemClick(items.getChildAt(option), option, option);
        // Both conditions are needed: the service object gone from the app and the user offline on
        // the server, so the boot cannot find a session still running.
        AppDriver.waitUntil("the chat service stopped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.find(XmppService.class) == null && !servers.xmpp.isOnline(user);
            }
        });
    }

    private static void boot() {
        // Sent as an ordinary broadcast to the application; the 200 ms settle lets the receiver
        // run before the tests look.
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle(200);
    }

    @Test
    public void bootStartsTheChatServiceOfTheLoggedInUser() {
        loginAndLeave("boot1", 1);
        boot();
        AppDriver.waitUntil("boot1 online again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.find(XmppService.class) != null && servers.xmpp.isOnline("boot1");
            }
        });
    }

    @Test
    public void bootAfterSwitchingAccountStartsNothing() {
        loginAndLeave("boot2", 0);
        boot();
        // After a switch of account nothing may start; the settle inside boot() is the only wait
        // before these checks.
        assertNull(AppDriver.find(XmppService.class));
        assertTrue(!servers.xmpp.isOnline("boot2"));
    }
}
