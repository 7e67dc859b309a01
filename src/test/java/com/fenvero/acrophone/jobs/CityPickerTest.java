/*
 * Covers how the city is chosen. setUp fixes the device location through system properties, and
 * each test also sets the located city name. tearDown clears all three, so they do not reach later
 * tests in the same JVM. One test picks 铜仁 in the picker and follows the app back through launch
 * and login to the Tongren tab; the other accepts the location prompt for 毕节市 and expects the
 * stored city without its 市 suffix.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.bw.acrophone.MainActivity;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.ui.defence.CityActivity;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.gardelio.TRTourFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Choosing the city (picker and location), which picks the city tab. */
@RunWith(RobolectricTestRunner.class)
public class CityPickerTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Fixed coordinates for the location lookup, held for the whole test.
        System.setProperty("baidu.location.lat", "27.7254");
        System.setProperty("baidu.location.lng", "106.9272");
    }

    @After
    public void tearDown() {
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
        System.clearProperty("baidu.location.city");
        servers.stop();
    }

    @Test
    public void pickedCityGetsItsTabAfterTheRestart() {
        System.setProperty("baidu.location.city", "遵义市");
        servers.addAccount("city1", "pw1");
        MainTab main = AppDriver.login(servers, "city1", "pw1");
        // Before any choice, the main screen is expected to show 贵阳.
        assertEquals("贵阳", ((TextView) main.findViewById(R.id.tv_main_location)).getText().toString());

        CityActivity picker = CityTabs.openPicker(main);
        // The picker is expected to show the located name as given, suffix included.
        CityTabs.waitForText(picker.findViewById(R.id.tv_city), "遵义市");
        CityTabs.pick(main, picker, "铜仁");
        assertEquals("铜仁", PreferenceUtils.getStringValue("city", null));
        // Picking stores the city preference and finishes the main screen, so the new tab only
        // appears after the app starts over.
        assertTrue(main.isFinishing());

        MainActivity launcher = AppDriver.waitForActivity(main, MainActivity.class);
        // The launcher leads to the login screen, where the same account logs in again.
        MainTab again = AppDriver.login(AppDriver.waitForActivity(launcher, LoginActivity.class), "city1", "pw1");
        assertEquals("铜仁", ((TextView) again.findViewById(R.id.tv_main_location)).getText().toString());
        Fragment tab = CityTabs.open(again, "铜仁");
        assertTrue(tab instanceof TRTourFragment);
    }

    @Test
    public void locatedCityIsOfferedAndTakenWithoutItsSuffix() {
        System.setProperty("baidu.location.city", "毕节市");
        servers.addAccount("city2", "pw2");
        MainTab main = AppDriver.login(servers, "city2", "pw2");
        AppDriver.waitUntil("the location prompt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt quotes the located name with its suffix.
        assertEquals("定位到你当前城市是毕节市,是否切换？", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the click's handling 100 ms before the stored city is read.
        AppDriver.settle(100);
        assertEquals("毕节", PreferenceUtils.getStringValue("city", null));
        // Taking the prompt also starts the app over from MainActivity.
        assertNotNull(AppDriver.waitForActivity(main, MainActivity.class));
    }
}
