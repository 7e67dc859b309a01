/*
 * Checks the auto-start guide opened from the main screen's options popup, whose content depends
 * on the device maker. Each test sets the maker through Robolectric's build shadow before logging
 * in, then reads the guide's notice and its settings button.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.ui.AutoStartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubserver.StubServers;

/** The auto-start guide, from the main screen's options, by the phone's maker. */
@RunWith(RobolectricTestRunner.class)
public class MoreAutoStartGuideTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Makes a new account, logs it in and taps the popup's auto-start entry, then waits for the
     * guide screen to start; tests set the maker before calling it.
     */
    private Activity openGuide(String user) {
        servers.addAccount(user, "secret");
        MainTab main = AppDriver.login(servers, user, "secret");
        main.findViewById(R.id.btn_option).performClick();
        shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_auto_start).performClick();
        return AppDriver.waitForActivity(main, AutoStartActivity.class);
    }

    @Test
    public void guideOpensTheMakersAutoStartSettings() {
        ShadowBuild.setManufacturer("Xiaomi");
        Activity guide = openGuide("alice");
        assertTrue(((TextView) guide.findViewById(R.id.tv_notice)).getText().toString().contains("进入自启动设置页面"));

        guide.findViewById(R.id.btn_auto_start).performClick();
        // The button starts the maker's own settings by an intent action, with no component, so
        // the action string is what the assertion checks.
        assertEquals("miui.intent.action.OP_AUTO_START", shadowOf(guide).getNextStartedActivity().getAction());
    }

    @Test
    public void otherMakersGetOnlyANotice() {
        ShadowBuild.setManufacturer("Acme");
        Activity guide = openGuide("bob");
        assertEquals("保活设置：该机型暂时不支持应用内设置自启动，如果需要，请联系管理员。",
                ((TextView) guide.findViewById(R.id.tv_notice)).getText().toString());
        // For a maker the guide does not handle, the settings button is hidden and only the notice
        // remains.
        assertEquals(View.GONE, guide.findViewById(R.id.btn_auto_start).getVisibility());
    }
}
