/*
 * Robolectric tests for the OA tab's function grid: a task pushed by the app stub badges its
 * function until the function is opened, the task's notification leads back to the main screen,
 * and account rights decide which function cells exist. Each test logs in against fresh stub
 * servers, and waits with AppDriver.waitUntil for what arrives asynchronously over XMPP.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.QualityListActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The OA tab's function grid and the tasks the server pushes to it. */
@RunWith(RobolectricTestRunner.class)
public class OaTasksJobTest {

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
    public void pushedTaskShowsOnItsFunctionUntilOpened() {
        // "engineerEvaluation" is the right that puts the quality function on the grid.
        servers.addAccount("olga", "pw", "engineerEvaluation");
        final MainTab main = AppDriver.login(servers, "olga", "pw");
        // Pushes a task under the "zljd" code to olga; the returned message id is used to check
        // the acknowledgement.
        final String msgId = servers.app.pushTask("olga", "zljd", "Inspection", "Check floor 3");

        AppDriver.waitUntil("the quality badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cell may not exist until the grid has been built, hence the null check.
                View cell = OaTab.cell(main, R.string.oa_func_quality);
                return cell != null && cell.findViewById(R.id.oa_func_badge).getVisibility() == View.VISIBLE;
            }
        });
        TextView badge = (TextView) OaTab.cell(main, R.string.oa_func_quality).findViewById(R.id.oa_func_badge);
        // One pushed task, so the badge reads "1".
        assertEquals("1", badge.getText().toString());
        // the acknowledgement is a message the server takes in on its own thread; the badge does not wait for it
        AppDriver.waitUntil("the push acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.app.isPushAcknowledged(msgId);
            }
        });

        // Tapping the cell returns the started intent; opening the function must also zero the
        // unread task count.
        Intent opened = OaTab.tap(main, R.string.oa_func_quality);
        assertEquals(QualityListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, XmppEngine.getInstance().getMessageManager().getUnreadTaskNumAll());
        AppDriver.waitUntil("the badge to clear", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OaTab.cell(main, R.string.oa_func_quality).findViewById(R.id.oa_func_badge)
                        .getVisibility() == View.GONE;
            }
        });
    }

    @Test
    public void theTaskNotificationOpensTheOaTab() {
        servers.addAccount("tina", "pw", "engineerEvaluation");
        MainTab main = AppDriver.login(servers, "tina", "pw");
        // Fetched before the push so the wait below can scan the notifications as they are posted.
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        servers.app.pushTask("tina", "zljd", "Inspection", "Check floor 3");
        AppDriver.waitUntil("the task notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return taskTap(notifications) != null;
            }
        });

        // The notification brings the main screen back afresh with its intent.
        MainTab shown = (MainTab) AppDriver.open(taskTap(notifications));
        // The main screen reopened from the notification shows page 0 of its pager.
        assertEquals(0, ((ViewPager) shown.findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The intent of the posted notification that shows the task screen, or null. */
    private static Intent taskTap(NotificationManager notifications) {
        // Notifications without a content intent are skipped; for the rest, the shadow gives back
        // the intent the pending intent wraps. A missing "action" extra reads as 0, and the first
        // match wins.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            if (tap != null && tap.getIntExtra("action", 0) == MainTab.ACTION_SHOW_TASK_SCREEN) {
                return tap;
            }
        }
        return null;
    }

    @Test
    public void rightsGateTheFunctions() {
        // No rights are given, so only the notify function, which needs none, appears.
        servers.addAccount("pete", "pw");
        MainTab main = AppDriver.login(servers, "pete", "pw");
        assertNotNull(OaTab.cell(main, R.string.oa_func_notify));
        assertNull(OaTab.cell(main, R.string.oa_func_quality));
        assertNull(OaTab.cell(main, R.string.oa_func_sign));
    }
}
