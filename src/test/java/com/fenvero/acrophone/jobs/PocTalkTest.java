/*
 * Robolectric test of push-to-talk entered from the OA tab: the talk button grants the right to
 * talk with a vibration, then releases it; the group choice survives a recreated screen, and a
 * flag on the main screen leads back. Group and user lists for the stub engine come from system
 * properties set in setUp and cleared in tearDown.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.ui.PocMainActivity;
import com.fenvero.acrophone.poc.ui.PocRunningService;
import com.fenvero.acrophone.poc.ui.PocStartActivity;
import com.fenvero.acrophone.privilege.util.PrivilegeUtil;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.testing.ParcelledBroadcasts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.soap.SoapStubServer;

/** Push-to-talk, from the OA tab's cell to a group talk. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelledBroadcasts.class)
public class PocTalkTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        System.setProperty("poc.engine.groups", "1001:抢险一组:7001,7002,7003;1002:值班组:7001");
        System.setProperty("poc.engine.users", "7001,7002,7003:0");
    }

    @After
    public void tearDown() {
        System.clearProperty("poc.engine.groups");
        System.clearProperty("poc.engine.users");
        servers.stop();
    }

    @Test
    public void groupTalkFromTheOaTab() {
        // PRIVILEGE_RIGHT_POC is the right that shows the push-to-talk cell on the OA tab.
        servers.addAccount("7001", "pw", PrivilegeUtil.PRIVILEGE_RIGHT_POC);
        // the login asks a user with that right for the push-to-talk server's address
        servers.soap.setServiceAddress("poc_wan", SoapStubServer.HOST, 10010);
        MainTab main = AppDriver.login(servers, "7001", "pw");
        // The cell opens PocStartActivity, which goes on to start the main push-to-talk screen.
        PocStartActivity start = (PocStartActivity) OaTab.open(main, R.string.oa_func_poc);
        final PocMainActivity poc = AppDriver.waitForActivity(start, PocMainActivity.class);
        CityTabs.waitForText(poc.findViewById(R.id.spinner_group), "抢险一组");
        // The first group's page reads "当前群组(2)".
        CityTabs.waitForText(poc.findViewById(R.id.view_pager), "当前群组(2)");

        View talk = poc.findViewById(R.id.press_talk_icon);
        // Pressing down asks for the right to talk; recording and the vibration come back
        // asynchronously, so both are polled.
        touch(talk, MotionEvent.ACTION_DOWN);
        final Vibrator vibrator = (Vibrator) AppDriver.app().getSystemService(Context.VIBRATOR_SERVICE);
        AppDriver.waitUntil("the right to talk, felt as a vibration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PocRunningService.isRecording && shadowOf(vibrator).getPattern() != null;
            }
        });
        // The vibration pattern is 100 ms, then 100 ms.
        assertArrayEquals(new long[]{100, 100}, shadowOf(vibrator).getPattern());
        touch(talk, MotionEvent.ACTION_UP);
        AppDriver.waitUntil("the talk released", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PocRunningService.isRecording;
            }
        });

        // the screen is recreated (a rotation), then the user picks the other group
        PocMainActivity turned = AppDriver.controller(poc).recreate().get();
        ((Spinner) turned.findViewById(R.id.spinner_group)).setSelection(1);
        CityTabs.waitForText(turned.findViewById(R.id.view_pager), "当前群组(1)");

        // Leaving the screen keeps the session running: the reopened main screen shows poc_flag.
        turned.findViewById(R.id.ibtn_back).performClick();
        MainTab back = (MainTab) AppDriver.open(new Intent(AppDriver.app(), MainTab.class));
        View flag = back.findViewById(R.id.poc_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());
        flag.performClick();
        Intent again = shadowOf(back).getNextStartedActivity();
        assertEquals(PocStartActivity.class.getName(), again.getComponent().getClassName());
        // The flag starts PocStartActivity again, carrying the user's number under "pocNum".
        assertEquals("7001", again.getStringExtra("pocNum"));
    }

    /**
     * Builds a MotionEvent at (10, 10) with the same down and event time, dispatches it, and
     * recycles it back to the pool.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
