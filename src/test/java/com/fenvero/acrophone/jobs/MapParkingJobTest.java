/*
 * Drives a logged-in app, backed by stub servers, through the parking search on the map screen.
 * setUp fixes the device position through system properties and seeds three places, and the nearby
 * list built from them is checked first. The list's all button then opens a list of the lots, and
 * a tap on a row there opens that lot's detail. setUp must run before login so the servers, the
 * position and the places already exist. tearDown clears all three, so later tests in the same JVM
 * do not see them.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.MapPlaces;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.ParkingDetailActivity;
import com.fenvero.acrophone.ui.defence.PoiSearchListActivity;
import com.fenvero.acrophone.ui.map.BaiduMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServers;

/** Parking lots found on the map of the More tab, their list and a lot's detail. */
@RunWith(RobolectricTestRunner.class)
public class MapParkingJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Distances are measured from 26.6470, 106.6302: the lot at 26.6480 is 0.001 degree of
        // latitude north, about 111 m, and the lot at 26.6610 is 0.014 degree north, about 1.56
        // km, which shows rounded as 1.6km.
        System.setProperty("baidu.location.lat", "26.6470");
        System.setProperty("baidu.location.lng", "106.6302");
        // Each place is one tab-separated line: city, name, address, latitude, longitude. The
        // third place is in another city and must not reach the list.
        MapPlaces.set("贵阳市\t长岭北路停车场\t长岭北路8号\t26.6480\t106.6302",
                "贵阳市\t林城西路停车场\t林城西路\t26.6610\t106.6302",
                "遵义市\t子尹路停车场\t子尹路\t27.6900\t106.9300");
    }

    @After
    public void tearDown() {
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
        MapPlaces.clear();
        servers.stop();
    }

    @Test
    public void parkingLotFoundOnTheMapIsListedAndShownInDetail() {
        servers.addAccount("park1", "pw");
        MainTab main = AppDriver.login(servers, "park1", "pw");
        BaiduMapActivity map = MapPlaces.open(main);
        map.findViewById(R.id.tv_map_parking).performClick();
        RecyclerView rows = (RecyclerView) map.findViewById(R.id.rv_map_poi);
        // The search result arrives asynchronously, so the test waits for the first numbered row
        // before it reads the other rows.
        OaTab.waitForRow(rows, "1. 长岭北路停车场");
        assertTrue(CityTabs.rowTexts(rows).containsAll(Arrays.asList("111m", "2. 林城西路停车场", "1.6km")));

        PoiSearchListActivity list = (PoiSearchListActivity) CityTabs.tap(map, map.findViewById(R.id.select_all));
        assertEquals("停车场", text(list, R.id.tv_title));
        RecyclerView lots = (RecyclerView) list.findViewById(R.id.rcv_poisearchlist);
        // The whole list screen uses 米 for distances where the map rows use m.
        assertEquals(2, lots.getAdapter().getItemCount()); // the lot of another city is not among them
        View first = CityTabs.row(lots, 0);
        // The seeded lines carry no parking space counts, and the row shows them as 未知/未知.
        assertEquals(Arrays.asList("长岭北路停车场", "111米", "长岭北路8号", "车位：未知/未知", "收费标准", "导航"),
                AppDriver.texts(first));

        Activity detail = CityTabs.tap(list, first.findViewById(R.id.rlv_item_poisearch_layout));
        assertTrue(detail instanceof ParkingDetailActivity);
        assertEquals("长岭北路停车场", text(detail, R.id.tv_name_parking_detail));
        assertEquals("长岭北路8号", text(detail, R.id.tv_address_parking_detail));
        assertEquals("未知/未知", text(detail, R.id.tv_spacenumber_parking_detail));
    }

    /**
     * Reads a TextView's current text. The cast throws ClassCastException if the id names a view
     * of another type.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
