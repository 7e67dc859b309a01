/*
 * A second login of the same account from a peer XMPP connection pushes the app out, checked
 * against stub servers under Robolectric. The test waits in order for the restart alarm, the tip
 * toast, the service to stop and the main screen to finish. It then fires the alarm and follows
 * the launcher to the login form. Fresh servers per test keep accounts and sessions from carrying
 * over.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainActivity;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.Peer;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.xmpp.XmppService;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A login of the same account elsewhere closes the app, which comes back to the login with its tip. */
@RunWith(RobolectricTestRunner.class)
public class SessionConflictTest {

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
    public void loginElsewhereReturnsToTheLoginWithItsTip() throws Exception {
        servers.addAccount("olga", "secret");
        final MainTab main = AppDriver.login(servers, "olga", "secret");
        // Read from resources before the conflict, so the toast and the tip label are compared
        // with the exact localized text.
        String tip = main.getString(R.string.login_other);

        // The same account and password from a second connection cause the conflict; the
        // connection is kept to check at the end that it survives.
        XMPPConnection elsewhere = Peer.login(servers, "olga", "secret", "AcroPhone for android");

        final AlarmManager alarms = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        // Polled because the alarm is set asynchronously; peek leaves it in place for
        // getNextScheduledAlarm below.
        AppDriver.waitUntil("the restart to be set", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(alarms).peekNextScheduledAlarm() != null;
            }
        });
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        // the exit posts the activities' finish to the main thread, then stops the service from its own thread
        AppDriver.waitUntil("the app to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.find(XmppService.class) == null && main.isFinishing();
            }
        });
        // The default of true means this passes only if the flag was written as false, not merely
        // left absent.
        assertFalse(AppDriver.app().getSharedPreferences(StubServers.APP_SETTINGS, Context.MODE_PRIVATE)
                .getBoolean("already_loged", true));

        // The alarm restarts the app from its launcher, which shows the login with the tip and does not log in.
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        // Sending the alarm's pending intent triggers the restart, and next(main) then takes the
        // activity it started.
        restart.operation.send();
        Activity launcher = AppDriver.next(main);
        assertTrue(launcher instanceof MainActivity);
        LoginActivity login = AppDriver.waitForActivity(launcher, LoginActivity.class);
        TextView tipView = (TextView) login.findViewById(R.id.tv_other_login_tip);
        assertEquals(View.VISIBLE, tipView.getVisibility());
        assertEquals(tip, tipView.getText().toString());
        // A second of settling gives any login started by the launcher time to bring the service
        // back, and it must still be absent.
        AppDriver.settle(1000);
        assertNull(AppDriver.find(XmppService.class));
        assertTrue(elsewhere.isAuthenticated());
        // The one remaining session carries the peer's resource, so the app's own session is the
        // one that closed.
        assertEquals("AcroPhone for android", servers.xmpp.getSessions("olga").get(0).getResource());
        assertEquals(1, servers.xmpp.getSessions("olga").size());
    }
}
