/*
 * Exercises two map screens with the device's coordinates, city and address fixed by system
 * properties. The collection form's address opens a place picker that refuses an empty place and
 * otherwise returns the typed place with its coordinates. The accident report's map lists
 * accidents pushed to the phone, and picking one shows its title and position on the map. Each
 * accident is pushed through alert, which waits until the contact manager has stored it and drains
 * the activities the push started.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.testing.PushService;
import com.fenvero.acrophone.ui.defence.AccidentListActivity;
import com.fenvero.acrophone.ui.defence.MapActivity;
import com.fenvero.acrophone.ui.defence.MapChooseActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The map screens (pick a place, accident positions). */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /**
     * The address the location lookup reports. The form and the picker are both expected to
     * prefill with it.
     */
    private static final String HERE = "贵州省贵阳市观山湖区长岭北路";

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        System.setProperty("baidu.location.lat", "26.6470");
        System.setProperty("baidu.location.lng", "106.6302");
        System.setProperty("baidu.location.city", "贵阳市");
        System.setProperty("baidu.location.addr", HERE);
    }

    @After
    public void tearDown() {
        // Clears exactly the four properties setUp sets.
        for (String key : new String[]{"lat", "lng", "city", "addr"}) {
            System.clearProperty("baidu.location." + key);
        }
        servers.stop();
    }

    @Test
    public void placePickedOnTheMapFillsTheCollectionForm() {
        servers.addAccount("map1", "pw");
        MainTab main = AppDriver.login(servers, "map1", "pw");
        Activity form = OaTab.open(main, R.string.oa_func_collection);
        TextView address = (TextView) form.findViewById(R.id.tv_card_address);
        // The address is filled in once the location arrives, which happens asynchronously.
        CityTabs.waitForText(address, HERE);

        address.performClick();
        // The picker is started for a result. Its intent is taken from the shadow so the test can
        // build the picker and later return the result to the form.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        MapChooseActivity map = (MapChooseActivity) AppDriver.open(request.intent);
        EditText place = (EditText) map.findViewById(R.id.et_location_place);
        CityTabs.waitForText(place, HERE);
        // With the place emptied, confirming must show the empty-place toast and leave the picker
        // open.
        place.setText("");
        map.findViewById(R.id.select_all).performClick();
        assertEquals(map.getString(R.string.screens_place_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());

        place.setText("长岭北路8号");
        map.findViewById(R.id.select_all).performClick();
        Intent result = shadowOf(map).getResultIntent();
        // The latitude is returned as text of the fixed position, without the property's trailing
        // zero.
        assertEquals("26.647", result.getStringExtra(MapChooseActivity.LATITUDE));
        shadowOf(form).receiveResult(request.intent, shadowOf(map).getResultCode(), result);
        // The form takes the typed place, not the address that was prefilled.
        assertEquals("长岭北路8号", address.getText().toString());
    }

    @Test
    public void accidentPickedInTheListIsShownOnTheMap() {
        servers.addAccount("map2", "pw");
        final MainTab main = AppDriver.login(servers, "map2", "pw");
        // The two accidents are 111 m and 222 m north of the device.
        alert("e1", "仓库火灾", "26.6480");
        alert("e2", "燃气泄漏", "26.6490");

        Activity report = OaTab.open(main, R.string.oa_func_accident);
        MapActivity map = (MapActivity) CityTabs.tap(report, report.findViewById(R.id.tv_report_map));
        AccidentListActivity list = (AccidentListActivity) CityTabs.tap(map, map.findViewById(R.id.select_all));
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        // Gives the list time to fill. The test does not rely on which accident comes first, so it
        // finds the row holding 燃气泄漏 before it clicks.
        AppDriver.settle(100);
        int row = AppDriver.texts(rows.getChildAt(0)).contains("燃气泄漏") ? 0 : 1;
        rows.performItemClick(rows.getChildAt(row), row, row);
        assertEquals("燃气泄漏", ((TextView) map.findViewById(R.id.tv_accident_title)).getText().toString());
        // The position shown is the position extra that alert pushes with every accident.
        assertEquals("长岭北路口", ((TextView) map.findViewById(R.id.tv_accident_position)).getText().toString());
    }

    /** An accident alert pushed to the phone, close enough to be kept. */
    private void alert(final String eid, String title, String latitude) {
        // Extras of the push message, all strings. Only latitude and eid differ between calls.
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("type", "4");
        extras.put("eid", eid);
        extras.put("position", "长岭北路口");
        extras.put("affect", "1000");
        extras.put("latitude", latitude);
        extras.put("longitude", "106.6302");
        // Delivered as a push with the given title and an empty description.
        PushService.xiaomi(title, "", extras);
        // Each call waits for its own eid, so the second push is sent only after the first
        // accident is stored.
        AppDriver.waitUntil("accident " + eid + " kept", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return XmppEngine.getInstance().getContactManager().getAccidentByEid(eid) != null;
            }
        });
        // Empties the queue of activities the push started, so a later getNextStartedActivity in
        // the test sees only the starts it expects.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null) {
            // the alarm dialog the alert opened; the user closes it
        }
    }
}
