/*
 * Robolectric test that the push-to-talk screen refuses talking in a group where the user is
 * alone. The stub engine reads its groups and users from system properties set in setUp and
 * cleared in tearDown. Without the push-to-talk right the OA tab has no cell for it, so the screen
 * is reached through the More tab.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.ui.PocMainActivity;
import com.fenvero.acrophone.poc.ui.PocRunningService;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** A group with nobody else in it refuses the talk button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ParcelledBroadcasts.class)
public class PocRulesTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Groups are separated by ";", and each has an id, a name and its member numbers separated
        // by ":"; group 1002 has only 7001.
        System.setProperty("poc.engine.groups", "1001:抢险一组:7001,7002;1002:值班组:7001");
        System.setProperty("poc.engine.users", "7001,7002");
    }

    @After
    public void tearDown() {
        System.clearProperty("poc.engine.groups");
        System.clearProperty("poc.engine.users");
        servers.stop();
    }

    @Test
    public void talkInAGroupWithNobodyElseIsRefused() {
        servers.addAccount("7001", "pw");
        MainTab main = AppDriver.login(servers, "7001", "pw");
        // The account has no push-to-talk right, so the OA cell is absent.
        assertNull(OaTab.cell(main, R.string.oa_func_poc));
        Fragment more = CityTabs.open(main, main.getString(R.string.more));
        more.getView().findViewById(R.id.more_fragment_poc).performClick();
        PocMainActivity poc = AppDriver.waitForActivity(AppDriver.next(main), PocMainActivity.class);
        final Spinner groups = (Spinner) poc.findViewById(R.id.spinner_group);
        CityTabs.waitForText(groups, "抢险一组");

        // Index 1 is group 1002; the service's static mCurrentGroup shows when it has attached.
        groups.setSelection(1);
        AppDriver.waitUntil("the duty group attached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PocRunningService.mCurrentGroup == 1002;
            }
        });
        // The page's header counts one member, the user alone.
        CityTabs.waitForText(poc.findViewById(R.id.view_pager), "当前群组(1)");
        View talk = poc.findViewById(R.id.press_talk_icon);
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertEquals(poc.getString(R.string.poc_group_empty), ShadowToast.getTextOfLatestToast());
        // Waits a second after the release, then checks that recording never started.
        AppDriver.settle(1000);
        assertFalse(PocRunningService.isRecording);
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
